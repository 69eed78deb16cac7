package app.tracking;

import java.io.Serializable;

/**
 * A timer to register: MonService calls back with its name every interval milliseconds.
 */
public class TimerSpec implements Serializable {
    private final String name;
    private final long interval;

    public TimerSpec(String name, long interval) {
        this.name = name;
        this.interval = interval;
    }

    public String getName() {
        return name;
    }

    public long getInterval() {
        return interval;
    }
}
