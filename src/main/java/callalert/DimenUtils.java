/*
 * Converts dp to pixels using the system display density; for example, 10dp at 2.75 rounds to 28.
 */
package callalert;

import android.content.res.Resources;

public final class DimenUtils {
    /**
     * Density-independent pixels to whole pixels.
     */
    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
