/*
 * Supplies the platform default fonts and the theme list read from the Themes entry of the
 * ScreenFlash config section; setThemes has an empty body.
 */
package callalert;

import android.graphics.Typeface;

import java.util.List;

public class FlashThemes {
    public Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public List<?> getThemes() {
        return AppConfig.getList("Application", "ScreenFlash", "Themes");
    }

    public void setThemes(List<ThemeItem> data) {
    }
}
