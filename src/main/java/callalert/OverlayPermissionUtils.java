package callalert;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Overlay and notification access. A page that sends the user to grant one of them has the grant
 * watched for a minute; when it comes, "overlay_permission_grant" or
 * "notification_permission_grant" is posted on EventBus.
 */
public final class OverlayPermissionUtils {
    private static final long WATCH_MILLIS = 60000L;
    private static final long CHECK_MILLIS = 500L;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isOverlayGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(AppContextHolder.getContext());
    }

    public static boolean isNotificationAccessGranted(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static String getStatus() {
        return (isOverlayGranted() ? "Overlay" : "NoOverlay") + "_"
                + (isNotificationAccessGranted(AppContextHolder.getContext()) ? "Notification" : "NoNotification");
    }

    /**
     * The overlay grant that page (named name) asked for is watched.
     */
    public static void markPending(Class<?> page, String name) {
        Logger.log("Overlay grant pending for " + name);
        watch(true);
    }

    /**
     * Whether notification access is granted; while it is not, it is watched for page.
     */
    public static boolean isGrantedFor(Class<?> page) {
        boolean granted = isNotificationAccessGranted(AppContextHolder.getContext());
        if (!granted) {
            Logger.log("Notification access pending for " + page.getName());
            watch(false);
        }
        return granted;
    }

    private static void watch(final boolean overlay) {
        final long end = SystemClock.uptimeMillis() + WATCH_MILLIS;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlay ? isOverlayGranted() : isNotificationAccessGranted(AppContextHolder.getContext())) {
                    EventBus.post(overlay ? "overlay_permission_grant" : "notification_permission_grant");
                } else if (SystemClock.uptimeMillis() < end) {
                    handler.postDelayed(this, CHECK_MILLIS);
                }
            }
        }, CHECK_MILLIS);
    }
}
