/*
 * Stops the service that the intent names, using the given context.
 */
package callalert;

import android.content.Context;
import android.content.Intent;

public final class ServiceHelper {
    public static void stop(Context context, Intent intent) {
        context.stopService(intent);
    }
}
