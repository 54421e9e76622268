package callalert;

/**
 * Host services; PermissionRequestActivity reads its config, flow and callback from here.
 */
public interface AppServices  {

    void logEvent(String event);

    void requestPermissions(boolean should, String eventSource, String... permissions);

    boolean isDebugBuild();

    boolean isOverlayEnabled();

    int getSdkLevel();

    ScreenFlashManager.SelectorPrefsProvider getComponentHolder();

    PermissionModule.PermissionDialogs getDialogs();

    PermissionModule.PermissionPages getPages();

    PermissionRequestActivity.PermissionFlow getFlow();

    PermissionRequestActivity.PermissionPageCallback getCallback();

    FlashThemes getStore();

    Class getClassRef();

    FeatureConfig getConfig();
}
