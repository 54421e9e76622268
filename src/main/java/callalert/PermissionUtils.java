package callalert;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {
    private static final String KEY_ASKED = "PREFS_PERMISSION_ASKED_";

    /**
     * 0 granted, -1 denied, -2 denied for good: the system asked before and, from an activity, no
     * rationale is due, so it will not ask again.
     */
    public static int checkPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        if (context instanceof Activity && Prefs.getInstance().getBoolean(KEY_ASKED + permission, false)
                && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            return -2;
        }
        return -1;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Records that the system has asked for these permissions.
     */
    public static void handlePermissionResult(Activity activity, String[] permissions, int[] grantResults) {
        for (String permission : permissions) {
            Prefs.getInstance().putBoolean(KEY_ASKED + permission, true);
        }
    }
}
