package callalert;

import android.text.TextUtils;

public final class FlashPrefs {
    public static boolean isScreenFlashEnabled() {
        // Until the user toggles the feature, the host's isFlashOnByDefault supplies the value.
        // Needs init to have run.
        return Prefs.getInstance().getBoolean("prefs_screen_flash", ScreenFlashManager.getInstance().getHost().isFlashOnByDefault());
    }

    public static void setScreenFlashEnabled(boolean enabled) {
        Prefs.getInstance().putBoolean("prefs_screen_flash", enabled);
        if (enabled) {
            Prefs.getInstance().putBoolean("prefs_is_module_opened_before", true);
        }
        if (enabled) {
            // Enabling always overwrites the guide-dialog pref with this fixed value.
            setPrefInt("ShowScreenFlashGuideDialog", 536870911);
            // getPrefInt returns -1 for an unset key, so only an index that was never stored is
            // seeded from getDefaultThemeIndex.
            if (getPrefInt("PREFS_SCREEN_FLASH_SELECTOR_INDEX") < 0) {
                setPrefInt("PREFS_SCREEN_FLASH_SELECTOR_INDEX", ScreenFlashManager.getInstance().getHost().getDefaultThemeIndex());
            }
        }
        // Posted on every call, even when the value did not change.
        EventBus.post("NOTIFY_CHANGE_SCREEN_FLASH");
    }

    public static int getPrefInt(final String key) {
        // -1 marks a key that has never been stored.
        return Prefs.getInstance().getInt(key, -1);
    }

    public static void setPrefInt(String key, int value) {
        if (TextUtils.equals(key, "PREFS_SCREEN_FLASH_SELECTOR_INDEX")) {
            // Compared against a default of 0, not -1, so a first write of 0 triggers no callback.
            // The listener runs before the putInt below, so it still reads the old index.
            int selectedIndex = Prefs.getInstance().getInt(key, 0);
            if (value != selectedIndex) {
                // Notify the listener about the newly selected theme
                for (ThemeItem info : ThemeItem.loadAll()) {
                    // The first theme with a matching id wins. If nothing matches there is no
                    // callback, but the value is still stored.
                    if (info.id == value) {
                        ScreenFlashManager manager = ScreenFlashManager.getInstance();
                        if (manager.listener != null) {
                            manager.listener.onItemSelected(info.key);
                        }
                        break;
                    }
                }
            }
        }
        Prefs.getInstance().putInt(key, value);
    }
}
