package callalert;

/**
 * The user's switch for the after-call alert; on until turned off.
 */
public final class CallAssistantSettings {
    private static final String KEY_ENABLED = "PREFS_CALL_ASSISTANT_ENABLED";

    public static void setEnabled(boolean enabled) {
        Prefs.getInstance().putBoolean(KEY_ENABLED, enabled);
    }

    public static boolean isEnabled() {
        return Prefs.getInstance().getBoolean(KEY_ENABLED, true);
    }
}
