/*
 * Turns call-state events from the event bus into screen-flash actions. A state-1 event may show
 * the call alert. A state-2 event, or a later state-0 event, tears the alert down through reset,
 * and state 0 also passes the number to the host's onCallIdle. A single instance lives in Holder:
 * register subscribes it once and records the context used by the default-dialer check.
 * onAcceptClick arms two delayed checks on the shared handler, which read lastState to judge
 * whether the call moved on; a state-2 event cancels them while acceptPending is set.
 */
package callalert;

import android.content.Context;
import android.os.Handler;
import android.telecom.TelecomManager;
import android.text.TextUtils;

public class CallStateReceiver implements EventListener {
    private static final String tag = CallStateReceiver.class.getSimpleName();
    private boolean acceptPending;
    /**
     * Posted 5 s after an accept click and logs only if the last state seen is still 1. Once the 2
     * s task has cleared acceptPending, state 2 no longer cancels this task, so it relies on its
     * own state check.
     */
    private Runnable acceptFiveSecondTask = new Runnable() {
        @Override
        public final void run() {
            if (CallStateReceiver.this.lastState == 1) {
                ScreenFlashManager.getInstance().getHost().logEvent(true, "Acb_ScreenFlash_AcceptFail_TimeOut_5s_" + CallInfo.getInstance().callId, "Permission", OverlayPermissionUtils.getStatus(), "Device", CallStateReceiver.getAndroidMajorVersion(), "Brand", android.os.Build.BRAND.toLowerCase());
            }
        }
    };
    /**
     * Runs 2 s after an accept click unless a state-2 event cancelled it first. State 0 counts as
     * a reject; state 1 counts as a timeout that is logged and persisted under accept_call_fail.
     * acceptPending is cleared in every case.
     */
    private Runnable acceptTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            if (CallStateReceiver.this.lastState == 0) {
                ScreenFlashManager.getInstance().getHost().logEvent(false, "Acb_ScreenFlash_AcceptFail_Reject");
            }
            if (CallStateReceiver.this.lastState == 1) {
                ScreenFlashManager.getInstance().getHost().logEvent(false, "Acb_ScreenFlash_AcceptFail_TimeOut");
                ScreenFlashManager.getInstance().getHost().logEvent(true, "Acb_ScreenFlash_AcceptFail_TimeOut_2s_" + CallInfo.getInstance().callId, "Permission", OverlayPermissionUtils.getStatus(), "Device", CallStateReceiver.getAndroidMajorVersion(), "Brand", android.os.Build.BRAND.toLowerCase());
                Logger.log("Accept call failed");
                Prefs.getInstance().putBoolean("accept_call_fail", true);
            }
            CallStateReceiver.this.acceptPending = false;
        }
    };
    private static Context appContext;
    /**
     * Uses the no-argument constructor, so it binds to the Looper of whichever thread first
     * touches Holder, and that thread must have one.
     */
    public final Handler handler = new Handler();
    private AppServices host;
    private static boolean incomingHandled = false;
    private static String lastNumber;
    /**
     * -1 means no event has been handled yet; onEvent uses it to ignore an idle event that arrives
     * first.
     */
    private int lastState = -1;
    private static boolean listenerRegistered = false;
    private static boolean missedCall = false;
    public boolean ringing;

    /**
     * Logs a reject timeout keyed by the reject call id whenever the last state seen is anything
     * but 0.
     */
    public Runnable rejectTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            if (CallStateReceiver.this.lastState != 0) {
                ScreenFlashManager.getInstance().getHost().logEvent(true, "Acb_ScreenFlash_RejectCallTimeout_2s_" + CallInfo.getRejectInfo().callId, "Device", CallStateReceiver.getAndroidMajorVersion(), "Brand", android.os.Build.BRAND.toLowerCase());
            }
        }
    };

    private CallStateReceiver() {
    }

    /**
     * Refreshes appContext on every call but subscribes the singleton only the first time, so
     * repeated calls add no duplicate listener.
     */
    public static void register() {
        appContext = AppContextHolder.getContext();
        if (!listenerRegistered) {
            listenerRegistered = true;
            EventBus.register("superapps_event_call_state_changed", Holder.instance);
        }
    }

    public static CallStateReceiver getInstance() {
        return Holder.instance;
    }

    /**
     * Buckets the SDK level: 26 and above give "8", 24–25 "7", 23 "6", 21–22 "5", and anything
     * lower "4". For example, SDK 33 still reports "8".
     */
    public static String getAndroidMajorVersion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return "8";
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return "7";
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return "6";
        }
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? "5" : "4";
    }

    /**
     * Tears down whatever CallAlertManager is showing. It drops the callback and pending runnable,
     * then either stops the alert service or hides and forgets the view, depending on
     * usingService.
     */
    private static void reset() {
        CallAlertManager alertManager = CallAlertManager.getInstance();
        alertManager.callback = null;
        alertManager.handler.removeCallbacks(alertManager.runnable);
        if (alertManager.usingService) {
            ServiceHelper.stop(AppContextHolder.getContext(), CallAlertManager.createIntent(null));
        } else if (alertManager.alertView != null) {
            alertManager.alertView.hide();
            alertManager.alertView = null;
        }
    }

    @Override
    public final void onEvent(String name, EventData args) {
        int state = args.getInt("superapps_extra_call_state");
        String number = args.getString("superapps_extra_incoming_number");
        if (this.host == null) {
            this.host = ScreenFlashManager.getInstance().getHost();
        }
        switch (state) {
            case 0:
                this.ringing = false;
                // With no earlier event, this returns before lastState is set, so idle events keep
                // being ignored until some non-idle event arrives.
                if (this.lastState != -1) {
                    String callNumber = number;
                    // An idle event may carry no number, so this falls back to the number saved by
                    // the last state-1 or state-2 event. For example, ringing from a number
                    // followed by an idle event with an empty extra reports that number.
                    if (TextUtils.isEmpty(number)) {
                        callNumber = lastNumber;
                    }
                    if (this.host == null) {
                        this.host = ScreenFlashManager.getInstance().getHost();
                    }
                    this.host.onCallIdle(callNumber);
                    reset();
                    incomingHandled = false;
                    missedCall = false;
                    lastNumber = null;
                    break;
                } else {
                    return;
                }
            case 1:
                lastNumber = number;
                this.ringing = true;
                // All three gates must pass, and a selector index of 0 disables the flash. host
                // was already filled in at the top of onEvent.
                boolean flashEnabled = this.host.isFlashEnabledByConfig() && FlashPrefs.isScreenFlashEnabled() && this.host.getSelectorPrefs().getSelectorIndex(number) != 0;
                if (flashEnabled && !TextUtils.isEmpty(number)) {
                    // No flash when this app is the default dialer
                    boolean defaultDialer = false;
                    // Below API 23 the default-dialer check is skipped.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        TelecomManager tm = (TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
                        if (tm != null && appContext.getPackageName().equals(tm.getDefaultDialerPackage())) {
                            defaultDialer = true;
                        }
                    }
                    if (!defaultDialer) {
                        CallAlertManager.getInstance().show(number, false);
                    }
                }
                break;
            case 2:
                lastNumber = number;
                this.ringing = false;
                // Cancels the accept checks only while a click is pending, so a call picked up
                // after a click produces no failure log.
                if (this.acceptPending) {
                    this.handler.removeCallbacks(this.acceptTimeoutTask);
                    this.handler.removeCallbacks(this.acceptFiveSecondTask);
                    this.acceptPending = false;
                }
                reset();
                missedCall = true;
                break;
        }
        this.lastState = state;
    }

    /**
     * For example, a click at t=0 followed by no state change leaves lastState at 1, so both the 2
     * s and the 5 s timeout events fire.
     */
    public final void onAcceptClick() {
        this.acceptPending = true;
        ScreenFlashManager.getInstance().getHost().logEvent(true, "Acb_ScreenFlash_AcceptClick_" + CallInfo.getInstance().callId, "Device", getAndroidMajorVersion(), "Brand", android.os.Build.BRAND.toLowerCase());
        this.handler.postDelayed(this.acceptTimeoutTask, 2000);
        this.handler.postDelayed(this.acceptFiveSecondTask, 5000);
    }

    static final class Holder {
        private static final CallStateReceiver instance = new CallStateReceiver();
    }
}
