/*
 * Fixed feature switches: auto-start finishing off, the new permission layout on, and page version
 * 2, which selects the two-line title strings.
 */
package callalert;

public class FeatureConfig  {

    public boolean isAutoStartEnabled() {
        return false;
    }

    public boolean isPermissionFlowEnabled() {
        return true;
    }

    public int getPageVersion() {
        return 2;
    }

}
