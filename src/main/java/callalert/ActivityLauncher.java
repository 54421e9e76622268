/*
 * Starts an activity without letting a missing handler throw: ActivityNotFoundException is caught,
 * logged with the intent, and reported as false.
 */
package callalert;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public final class ActivityLauncher {
    /**
     * Returns false when no activity takes the intent.
     */
    public static boolean startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.log("No activity for " + intent);
            return false;
        }
    }
}
