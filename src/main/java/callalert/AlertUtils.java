/*
 * Small checks on device and view state: right-to-left layout for the default locale, a locked
 * keyguard, an interactive screen, and whether a touch lands on a view.
 */
package callalert;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public final class AlertUtils {

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * unknownValue is the answer when the keyguard service is not available.
     */
    public static boolean isKeyguardLocked(Context context, boolean unknownValue) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard == null ? unknownValue : keyguard.isKeyguardLocked();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as the screen being off.
        return power != null && power.isInteractive();
    }

    /**
     * Whether the event's screen position falls on the view.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        // getRawX and getRawY are screen positions, so the view's on-screen origin is fetched;
        // left and top edges count as inside, right and bottom do not. With origin x 10 and width
        // 100, x 109 is inside and x 110 is not.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight();
    }
}
