/*
 * Watches ACTION_CLOSE_SYSTEM_DIALOGS and forwards its reason extra: homekey goes to
 * onHomePressed, recentapps to onRecentsPressed, and any other reason is ignored. startWatch and
 * stopWatch register and unregister the one receiver on the given context. The watching flag
 * guards them, so repeated calls neither register twice nor unregister a receiver that is not
 * registered.
 */
package callalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the system dialogs close for the home key or the recent apps.
 */
public class HomeKeyWatcher {
    private final Context context;
    private Listener listener;
    private boolean watching;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onRecentsPressed();
            }
        }
    };

    public interface Listener {
        void onHomePressed();

        void onRecentsPressed();
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    /**
     * Must be set before startWatch, because matching broadcasts call it directly.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }
}
