package app.tracking;

import java.io.Serializable;

/**
 * An alarm to register. RegisterAction only keeps a list of them.
 */
public class AlarmSpec implements Serializable {
}
