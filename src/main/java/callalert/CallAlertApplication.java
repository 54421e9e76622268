package callalert;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The start: sets the context, starts the screen flash with the default host and forwards screen
 * off / on as the local "unordered_screen_off" / "unordered_screen_on", and the unlock as is.
 */
public class CallAlertApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setContext(this);
        ScreenFlashManager manager = ScreenFlashManager.init(new DefaultScreenFlashConfig());
        manager.creator = new ItemCreatorImpl(manager);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean off = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
                boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                LocalBroadcasts.send(context, new Intent(off ? "unordered_screen_off" : on ? "unordered_screen_on" : intent.getAction()));
            }
        }, filter);
    }
}
