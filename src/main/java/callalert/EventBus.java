package callalert;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process events by name. A post reaches each listener registered for that name, on the
 * posting thread.
 */
public final class EventBus {
    private static final Map<String, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public static void register(String event, EventListener listener) {
        List<EventListener> list = listeners.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removes the listener from every event it was registered for.
     */
    public static void unregister(EventListener listener) {
        for (List<EventListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public static void post(String event) {
        post(event, new EventData());
    }

    public static void post(String event, EventData data) {
        List<EventListener> list = listeners.get(event);
        if (list != null) {
            for (EventListener listener : list) {
                listener.onEvent(event, data);
            }
        }
    }
}
