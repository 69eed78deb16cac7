/*
 * An annotation carrying a name, kept at runtime so it can be read by reflection from the task
 * class it marks.
 */
package app.tracking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a task that TaskDispatcher runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskInfo {
    String name();
}
