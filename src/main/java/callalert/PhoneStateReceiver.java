package callalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Receives the system's phone state: posts each change on EventBus as
 * "superapps_event_call_state_changed" (0 idle, 1 ringing, 2 off-hook), and when a call ends shows
 * the after-call alert: type 1 outgoing, 2 incoming not answered, 3 incoming answered.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private static int lastState = 0;
    private static boolean rang;
    /**
     * When the call went off-hook; 0 while it has not.
     */
    private static long offHookTime;
    private static String number;

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        int state = TelephonyManager.EXTRA_STATE_RINGING.equals(extra) ? 1 : TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extra) ? 2 : 0;
        String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (state == lastState) {
            return;
        }
        if (!TextUtils.isEmpty(incoming)) {
            number = incoming;
        }
        if (state == 1) {
            rang = true;
            CallInfo.newCall();
        } else if (state == 2) {
            offHookTime = SystemClock.elapsedRealtime();
        }
        lastState = state;
        EventBus.post("superapps_event_call_state_changed", new EventData().put("superapps_extra_call_state", state).put("superapps_extra_incoming_number", incoming));

        if (state == 0) {
            int callType = !rang ? 1 : offHookTime == 0 ? 2 : 3;
            long duration = offHookTime == 0 ? 0 : SystemClock.elapsedRealtime() - offHookTime;
            CallIdleAlertActivity.start(context, callType, number, duration);
            rang = false;
            offHookTime = 0;
            number = null;
        }
    }
}
