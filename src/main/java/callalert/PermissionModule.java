package callalert;

/**
 * The permission dialogs and pages that a host hands to the permission page.
 */
public final class PermissionModule {

    public interface PermissionDialogs {
    }

    public interface PermissionPages {
    }

    public static class PermissionDialogsImpl implements PermissionDialogs {
    }

    public static class PermissionPagesImpl implements PermissionPages {
    }
}
