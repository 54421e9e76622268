/*
 * Serves as a ready-made host for ScreenFlashManager.init. Each getter builds a new object per
 * call. The three config reads supply the feature gate, the default switch and the default theme.
 * logEvent swallows the analytics that CallStateReceiver sends through the host.
 */
package callalert;

import android.app.Activity;

import callalert.PermissionRequestActivity.PermissionFlow;
import callalert.PermissionRequestActivity.PermissionPageCallback;

/**
 * Default AppServices that reads the "Application/ScreenFlash" remote config section. Its
 * callback, flow, call-idle and logging hooks all do nothing.
 */
public class DefaultScreenFlashConfig implements AppServices {

    @Override
    public final boolean isFlashEnabledByConfig() {
        // The leading true is the fallback when the key is absent, so the flash gate in
        // CallStateReceiver stays open unless the config turns it off.
        return AppConfig.getBoolean(true, "Application", "ScreenFlash", "Enable");
    }

    @Override
    public boolean isFlashOnByDefault() {
        // Supplies FlashPrefs.isScreenFlashEnabled until the user sets the switch, and false keeps
        // the feature off by default.
        return AppConfig.getBoolean(false, "Application", "ScreenFlash", "DefaultSwitch");
    }

    @Override
    public int getDefaultThemeIndex() {
        // Seeded into the selector index the first time the feature is enabled. The fallback 1 is
        // nonzero, so incoming calls then pass the index-0 check and flash.
        return AppConfig.getInt(1, "Application", "ScreenFlash", "DefaultTheme");
    }

    @Override
    public PermissionPageCallback getCallback() {
        return new PermissionPageCallback() {
            @Override
            public final void onEventSource(String eventName) {
            }

            @Override
            public final void onRequestStart() {
            }

            @Override
            public final void onDismiss() {
            }

            @Override
            public final void onNotificationShown() {
            }

            @Override
            public final void onContactsShown() {
            }

            @Override
            public final void onOverlayShown() {
            }

            @Override
            public final void onPhoneShown() {
            }

            @Override
            public final void onPhoneSettingsShown() {
            }

            @Override
            public final void onContactsSettingsShown() {
            }
        };
    }

    @Override
    public ScreenFlashManager.SelectorPrefsProvider getSelectorPrefs() {
        // The anonymous subclass overrides nothing, so the selector index is read from the single
        // global pref for every number.
        return new ScreenFlashManager.SelectorPrefsProvider() {
        };
    }

    @Override
    public final PermissionModule.PermissionDialogs getDialogs() {
        return new PermissionModule.PermissionDialogsImpl();
    }

    @Override
    public final PermissionModule.PermissionPages getPages() {
        return new PermissionModule.PermissionPagesImpl();
    }

    @Override
    public void onCallIdle(String number) {
    }

    @Override
    public PermissionFlow getFlow() {
        return new PermissionFlow() {
            @Override
            public final void requestOverlayAccess(Activity activity) {
            }

            @Override
            public final void refreshPermissionState() {
            }

            @Override
            public final void requestPhoneAccess(Activity activity) {
            }

            @Override
            public final void showNotificationRequest() {
            }

            @Override
            public final void notifyPermissionResult(boolean isGranted) {
            }

            @Override
            public final void openAutoStartSettings() {
            }
        };
    }

    @Override
    public FlashThemes getStore() {
        return new FlashThemes();
    }

    @Override
    public Class getClassRef() {
        return null;
    }

    @Override
    public FeatureConfig getConfig() {
        return new FeatureConfig();
    }

    /**
     * Drops every event, so the accept and reject diagnostics are not reported with this host; the
     * accept_call_fail pref is still written.
     */
    @Override
    public void logEvent(boolean detailed, String event, String... keyValues) {
    }
}
