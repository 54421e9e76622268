/*
 * Keeps one shared record of the screen flash for the ringing call. show builds the Accept and
 * Reject callback that CallAlertView reads at click time. It then posts a runnable to the main
 * looper that either starts CallAlertService with the number or adds a CallAlertView directly.
 * usingService, runnable and alertView keep what the last show chose and made. Accept and reject
 * go through TelecomManager, and a SecurityException from it is logged rather than rethrown.
 */
package callalert;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;

/**
 * Shows the screen flash of a ringing call: its view in an overlay window, or held by
 * CallAlertService. The view's Accept and Reject go to callback.
 */
public final class CallAlertManager {
    private static final CallAlertManager instance = new CallAlertManager();
    /**
     * The handler uses the main looper, so the view is created and added on the UI thread whatever
     * thread calls show.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public CallAlertView.Callback callback;
    /**
     * The show that is posted on handler.
     */
    public Runnable runnable;
    public boolean usingService;
    public CallAlertView alertView;

    public static CallAlertManager getInstance() {
        return instance;
    }

    public static Intent createIntent(String number) {
        return new Intent(AppContextHolder.getContext(), CallAlertService.class).putExtra("number", number);
    }

    public void show(final String number, final boolean viaService) {
        usingService = viaService;
        callback = new CallAlertView.Callback() {
            @Override
            public void onAccept() {
                try {
                    telecom().acceptRingingCall();
                } catch (SecurityException e) {
                    Logger.log("Accept call not allowed");
                }
                CallStateReceiver.getInstance().onAcceptClick();
            }

            @Override
            public void onReject() {
                // The call is marked before it is ended, so the rejected call's CallInfo is
                // recorded even if endCall is refused.
                CallInfo.markRejected();
                try {
                    telecom().endCall();
                } catch (SecurityException e) {
                    Logger.log("End call not allowed");
                }
                CallStateReceiver receiver = CallStateReceiver.getInstance();
                // Runs the receiver's rejectTimeoutTask two seconds later on the receiver's own
                // handler.
                receiver.handler.postDelayed(receiver.rejectTimeoutTask, 2000);
            }
        };
        runnable = new Runnable() {
            @Override
            public void run() {
                Context context = AppContextHolder.getContext();
                if (viaService) {
                    context.startService(createIntent(number));
                } else {
                    alertView = new CallAlertView(context, number);
                    alertView.show();
                }
            }
        };
        handler.post(runnable);
    }

    private static TelecomManager telecom() {
        return (TelecomManager) AppContextHolder.getContext().getSystemService(Context.TELECOM_SERVICE);
    }
}
