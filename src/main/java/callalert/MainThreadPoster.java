/*
 * Runs tasks on the main thread after a delay, through one shared main-looper Handler.
 */
package callalert;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
