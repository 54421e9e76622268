package callalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver of the module's in-process broadcasts (LocalBroadcasts).
 */
public abstract class LocalReceiver extends BroadcastReceiver {

    public abstract void onIntent(Intent intent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        onIntent(intent);
    }
}
