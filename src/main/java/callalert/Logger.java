/*
 * Debug logging for the module under the tag callalert.
 */
package callalert;

import android.util.Log;

public final class Logger {
    public static void log(String message) {
        Log.d("callalert", message);
    }
}
