package callalert;

import android.util.Log;

/**
 * Stand-in for the analytics session tracker: starting it is written to Logcat under the tag
 * "Telemetry".
 */
public final class Telemetry {
    private static final Telemetry instance = new Telemetry();

    public static Telemetry getInstance() {
        return instance;
    }

    public void start() {
        Log.i("Telemetry", "start");
    }
}
