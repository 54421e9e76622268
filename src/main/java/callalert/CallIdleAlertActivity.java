/*
 * Hosts the post-call alert view in a translucent activity and ties the activity's lifetime to the
 * view. start packs the call into a CallData and hands it to ShowAlertTask. onCreate reads it back
 * from the KEY_CALL_DATA extra, builds the view through the configured factory and listens on the
 * event bus for the finish request that the view posts from close. onResume and onPause toggle the
 * ad manager's foreground flag, register the user-present receiver and add up how long the alert
 * stayed, which onDestroy logs in buckets before closing the view with ACTIVITY_DESTROY.
 */
package callalert;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.WindowManager;

import com.call.assistant.R;
import com.call.assistant.ui.CallIdleAlertView;

import java.io.Serializable;

/**
 * An activity that shows a call alert window for the idle case.
 */
public class CallIdleAlertActivity extends BaseActivity implements EventListener {
    public static final String TAG = CallIdleAlertActivity.class.getSimpleName();
    /**
     * True from the end of onCreate until onDestroy.
     */
    public static boolean isVisible = false;
    private final LocalReceiver userPresentReceiver = new LocalReceiver() {
        @Override
        public final void onIntent(Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                onUserPresent();
            }
        }
    };
    private CallIdleAlertView alertView;
    private CallFinishedView.ViewListener viewListener;
    private CallFinishedView.AdPlacement adSettings;
    private AlertAdManager adManager;
    private long resumeTime;
    private long stayTime;
    private long callDurationMillis;

    public static void start(final Context context, int callType, final String phoneNumber, long callDurationMillis) {
        CallData data = new CallData(callType, phoneNumber, callDurationMillis);
        // Requires the configured view listener to be a LoggingViewListener, because it is cast to
        // reach onShouldShow.
        new ShowAlertTask().execute(data);
        ((CallFinishedView.LoggingViewListener) CallAssistant.getInstance().getConfig().getViewListener()).onShouldShow(callType, AlertUtils.isKeyguardLocked(context, false));
    }

    public static boolean preloadAd() {
        CallAssistant.getInstance().getConfig().getAdPlacement();
        return false;
    }

    static void onUserPresent() {
        preloadAd();
    }

    @Override
    public final void onEvent(String event, EventData data) {
        if (TextUtils.equals("FINISH_CALL_IDLE_ALERT_ACTIVITY", event)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the view, so the view tears down and the activity finishes through the
        // event bus.
        alertView.close(CallIdleAlertView.CloseType.BACK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        CallData callData;
        // A payload that fails to deserialize or is not a CallData finishes the activity instead
        // of crashing it.
        try {
            callData = (CallData) intent.getSerializableExtra("KEY_CALL_DATA");
        } catch (RuntimeException e) {
            finish();
            return;
        }

        if (callData == null) {
            finish();
            return;
        }

        int callType = callData.callType;
        String phoneNumber = callData.phoneNumber;
        callDurationMillis = callData.callDurationMillis;

        // Expand in status-bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        alertView = CallAssistant.getInstance().getConfig().getViewFactory().createView(this, callData);
        setContentView(alertView);

        adManager = new AlertAdManager(findViewById(R.id.root_view));
        adManager.foreground = true;
        adSettings = CallAssistant.getInstance().getConfig().getAdPlacement();
        viewListener = CallAssistant.getInstance().getConfig().getViewListener();

        EventBus.register("FINISH_CALL_IDLE_ALERT_ACTIVITY", this);

        // Resets the per-day full-screen ad count when the alert last closed on an earlier day.
        // CallFinishedView.close writes that time, and a missing value reads as 0.
        if (!DateUtils.isToday(Prefs.getInstance().getLong("PREFS_ALERT_MISS_CALL_LAST_SHOW_TIME", 0L))) {
            Prefs.getInstance().putInt("PREFS_KEY_FULL_SCREEN_AD_SHOW_COUNT_EACH_DAY", 0);
        }

        if (!AlertUtils.isKeyguardLocked(AppContextHolder.getContext(), false)) {
            if (AlertUtils.isScreenOn(AppContextHolder.getContext())) {
                preloadAd();
            }
        }

        viewListener.onPrepare();
        viewListener.onEvent(phoneNumber);

        isVisible = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Log how long the alert stayed, in seconds
        {
            // stayTime holds whole seconds, so a single 2500 ms visit counts as 2 and falls in the
            // 1-3 bucket.
            long time = stayTime;
            isVisible = false;

            String timePeriod;
            if (time < 1) {
                timePeriod = "0-1";
            } else if (time < 3) {
                timePeriod = "1-3";
            } else if (time < 5) {
                timePeriod = "3-5";
            } else if (time < 10) {
                timePeriod = "5-10";
            } else if (time < 20) {
                timePeriod = "10-20";
            } else {
                timePeriod = "20+";
            }

            EventLogger.logEvent("CallFinishedView_StayTime", "time", timePeriod);
        }

        EventBus.unregister(this);

        if(alertView != null) {
            // ACTIVITY_DESTROY keeps close from posting another finish request.
            alertView.close(CallIdleAlertView.CloseType.ACTIVITY_DESTROY);
        }

        // Reset ad show count
        Prefs.getInstance().putBoolean("PREFS_KEY_FULL_SCREEN_AD_SHOW_COUNT", false);

        if(adManager != null){
            if (adManager.adController != null) {
                adManager.adController.release();
            }
        }
    }

    @Override
    protected void onPause() {
        // The compound assignment casts the sum back to long, which drops the fraction of each
        // visit: 2500 ms adds 2.
        stayTime += (SystemClock.uptimeMillis() - resumeTime) * 0.001;
        if(adManager != null) {
            adManager.foreground = false;
        }
        // The user-present receiver is registered only while the activity is resumed.
        LocalBroadcasts.unregister(this, userPresentReceiver);
        super.onPause();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.uptimeMillis();

        if(alertView != null) {
            alertView.onActivityResume();
        }

        if(adManager != null) {
            adManager.foreground = true;
        }
        LocalBroadcasts.register(this, userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Serializable so onCreate can read it back from the KEY_CALL_DATA extra. The constructor sets
     * only the type, number and millisecond duration, so displayName stays null and
     * durationSeconds and missedCount stay 0 until assigned.
     */
    public static final class CallData implements Serializable {
        public int callType;

        public String phoneNumber;

        public String displayName;

        public int durationSeconds;

        public int missedCount;

        public long callDurationMillis;

        public CallData(int callType, String phoneNumber, long callDurationMillis) {
            this.callType = callType;
            this.phoneNumber = phoneNumber;
            this.callDurationMillis = callDurationMillis;
        }
    }

}
