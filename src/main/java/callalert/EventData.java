package callalert;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that travel with an EventBus post.
 */
public final class EventData {
    private final Map<String, Object> values = new HashMap<>();

    public EventData put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * 0 when the key is missing.
     */
    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }
}
