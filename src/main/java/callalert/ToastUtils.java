/*
 * Shows a string-resource toast through AppContextHolder's application context.
 */
package callalert;

import android.widget.Toast;

public final class ToastUtils {
    public static void show(int textRes, int duration) {
        Toast.makeText(AppContextHolder.getContext(), textRes, duration).show();
    }
}
