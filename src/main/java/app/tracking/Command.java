package app.tracking;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One command of a service action: its type (4096 timer, 4 alarm, 8192 methods), the action's key
 * and its params.
 */
public class Command implements Serializable {
    private final int type;
    private final String key;
    private HashMap<String, Object> params;

    public Command(int type, String key) {
        this.type = type;
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }
}
