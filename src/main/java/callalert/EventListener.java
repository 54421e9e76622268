/*
 * Receives EventBus posts: the event name and its attached values.
 */
package callalert;

public interface EventListener {
    void onEvent(String event, EventData data);
}
