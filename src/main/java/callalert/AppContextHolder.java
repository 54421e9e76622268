package callalert;

import android.content.Context;

/**
 * The application context, set once by CallAlertApplication.
 */
public final class AppContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    static void setContext(Context appContext) {
        context = appContext;
    }
}
