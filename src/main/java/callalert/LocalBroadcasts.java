/*
 * Thin wrappers over the support library's LocalBroadcastManager for the given context, so
 * broadcasts stay inside the app process and reach LocalReceiver subclasses registered here.
 */
package callalert;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-process broadcasts. Unregistering a receiver that is not registered does nothing.
 */
public final class LocalBroadcasts {

    public static void register(Context context, LocalReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregister(Context context, LocalReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Delivery is asynchronous on the main thread, so sendBroadcast returns before any receiver
     * runs.
     */
    public static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
