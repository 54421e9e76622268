/*
 * Owns a CallAlertView for the number in its start intent; the view is added on the first start
 * and removed in onDestroy.
 */
package callalert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the screen flash view while it runs; stopping it removes the view.
 */
public class CallAlertService extends Service {
    private CallAlertView view;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later starts are ignored while a view exists, so repeated starts add no second window.
        if (view == null) {
            view = new CallAlertView(this, intent.getStringExtra("number"));
            view.show();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            view.hide();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
