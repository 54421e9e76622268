package callalert;

import android.content.Context;

/**
 * Logs the visits to the overlay and auto start settings.
 */
public final class PermissionStats {

    public static void recordOverlayOpen(Context context) {
        EventLogger.logEvent("Permission_Settings_Open", "page", "Overlay");
    }

    public static void recordAutoStartOpen(Context context) {
        EventLogger.logEvent("Permission_Settings_Open", "page", "AutoStart");
    }
}
