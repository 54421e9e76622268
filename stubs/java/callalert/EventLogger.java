package callalert;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the analytics service: each event and its key / value pairs go to Logcat under the
 * tag "EventLogger".
 */
public final class EventLogger {
    public static void logEvent(String event, String... params) {
        Log.i("EventLogger", event + " " + Arrays.toString(params));
    }
}
