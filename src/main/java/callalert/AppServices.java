/*
 * Contract the host app supplies to the screen flash code. The permission page reaches it through
 * ScreenFlashManager.getInstance().getHost() and reads its FeatureConfig, PermissionFlow and
 * PermissionPageCallback from here in onCreate.
 */
package callalert;

public interface AppServices  {

    void onCallIdle(String number);

    void logEvent(boolean detailed, String event, String... keyValues);

    boolean isFlashEnabledByConfig();

    boolean isFlashOnByDefault();

    int getDefaultThemeIndex();

    ScreenFlashManager.SelectorPrefsProvider getSelectorPrefs();

    PermissionModule.PermissionDialogs getDialogs();

    PermissionModule.PermissionPages getPages();

    PermissionRequestActivity.PermissionFlow getFlow();

    PermissionRequestActivity.PermissionPageCallback getCallback();

    FlashThemes getStore();

    Class getClassRef();

    FeatureConfig getConfig();
}
