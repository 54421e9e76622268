/*
 * Builds and runs the full-screen alert shown after a call ends. It fills one inflated layout from
 * a CallData and wires its buttons. The constructor picks the action-button layout and the
 * missed-call or ended-call texts, sets up the turn-off menu popup with its confirmation dialog,
 * and starts watching for Home and Recents presses. The hosting activity calls onActivityResume to
 * put either a loaded CardAdView or a custom ad layout into adContainer. Every exit path ends in
 * close, which tears down the watcher, dialog and ad, reports to the configured ViewListener and,
 * unless the activity is already being destroyed, records the time and asks the activity to
 * finish.
 */
package callalert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.call.assistant.R;
import com.call.assistant.ui.CallIdleAlertView;
import com.call.assistant.ui.CustomTypefaceSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public final class CallFinishedView extends CallIdleAlertView {
    /**
     * Static, so each new view overwrites the one ad unit id shared by all instances; it is read
     * when onActivityResume creates the CardAdView.
     */
    private static String adUnitId;
    ViewListener viewListener;
    /**
     * Tracks screen state from local broadcasts while the view is attached to a window;
     * onActivityResume does not create a card ad while screenOff is true.
     */
    LocalReceiver screenReceiver = new LocalReceiver() {
        @Override
        public final void onIntent(Intent intent) {
            String action = intent.getAction();
            if ("unordered_screen_off".equals(action)) {
                screenOff = true;
            } else if ("unordered_screen_on".equals(action)) {
                screenOff = false;
            }
        }
    };
    CardAdView adView;
    FrameLayout adContainer;
    /**
     * Makes onAdShown reach the listener at most once per view, even when the card switches ads.
     */
    boolean adShown;
    /**
     * Built on the first turn-off tap and reused; it is set back to null whenever its buttons or
     * close dismiss it, so the next tap builds a new one.
     */
    Dialog closeDialog;
    /**
     * Call type from CallData; 2 selects the missed-call texts, and LoggingViewListener names 1, 2
     * and 3 as out, in_fail and in_suc.
     */
    int callType;
    private View alertContainer;
    private int missedCount;
    private String phoneNumber;
    private String displayName;
    private boolean screenOff;
    private Context context;
    private HomeKeyWatcher homeKeyWatcher;
    private Typeface typeface;
    private final CallAssistantConfig settings;
    private int durationSeconds;

    public CallFinishedView(Context context, CallIdleAlertActivity.CallData info) {
        super(context);
        this.context = context;

        callType = info.callType;
        phoneNumber = info.phoneNumber;
        displayName = info.displayName;
        durationSeconds = info.durationSeconds;
        missedCount = info.missedCount;

        settings = CallAssistant.getInstance().getConfig();
        viewListener = settings.getViewListener();

        adUnitId = settings.getAdPlacement().getAdUnitId();
        typeface = Typeface.createFromAsset(context.getAssets(),
            "fonts/DINCond-Bold.otf");

        // Computed before displayName falls back to the phone number. The spam layout is therefore
        // used only for numbers with no name, on API 15 or later, and when the placement allows
        // it.
        boolean spammer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && TextUtils.isEmpty(displayName) && settings.getAdPlacement().defaultShowMarkAsSpam();

        LayoutInflater.from(this.context).inflate(R.layout.acb_phone_alert_end_call_n, this);

        ViewStub stub = findViewById(R.id.actions_button);
        boolean canBlock = settings.getAdPlacement().defaultShowBlock();

        // The spam layout wins over block, and block over normal; setupSmsAndSpamButtons
        // null-checks the spam and block buttons, so any of these layouts can be inflated.
        int layoutRes = spammer ? R.layout.acb_call_alert_action_spam_layout : (canBlock ? R.layout.acb_call_alert_action_block_layout : R.layout.acb_call_alert_action_normal_layout);
        stub.setLayoutResource(layoutRes);
        stub.inflate();

        // From here on, displayName is empty only if phoneNumber is empty too, so the texts below
        // have the number to show for unknown callers.
        if (TextUtils.isEmpty(displayName)) {
            displayName = phoneNumber;
        }

        // Type 2 takes the missed-call branch; every other type takes the ended-call branch below.
        if (callType == 2) {
            // 初始化Miss Call Views
            final String number = phoneNumber;

            TextView mainText = findViewById(R.id.alert_main_text);
            mainText.setTextColor(this.context.getResources().getColor(R.color.acb_phone_alert_miss_call_red));

            TextView hint1 = findViewById(R.id.alert_call_hint1);
            TextView hint2 = findViewById(R.id.alert_call_hint2);
            ViewGroup callbackButton = findViewById(R.id.alert_callback_btn);

            ImageView icon = findViewById(R.id.acb_action_call_image);
            icon.setImageResource(R.drawable.acb_alert_miss_call_image);

            // Opens the dialer with the number filled in rather than calling directly, then closes
            // the alert and reports action 10, which LoggingViewListener logs as a callback click.
            callbackButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + number));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityLauncher.startSafely(context, intent);

                    close(CallIdleAlertView.CloseType.CALL_BACK);
                    viewListener.onAction(10, callType);
                }
            });

            adContainer = findViewById(R.id.alert_ad_container);

            if (!TextUtils.isEmpty(displayName)) {
                String line = displayName;

                // Appends the count only for repeated misses, e.g. displayName Ann with
                // missedCount 3 gives Ann(3).
                if (missedCount > 1) {
                    line += "(" + missedCount + ")";
                }

                CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", typeface);
                SpannableStringBuilder spannable = new SpannableStringBuilder(line);
                // The name gets the asset typeface over its own length. For Ann(3), the second
                // span runs from 4 to 5 and covers just the digit, leaving the parentheses in the
                // default font.
                spannable.setSpan(typefaceSpan, 0, displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (missedCount > 1) {
                    spannable.setSpan(new CustomTypefaceSpan("", typeface), displayName.length() + 1,
                            1 + displayName.length() + String.valueOf(missedCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mainText.setText(spannable);
            }

            hint1.setText(this.context.getString(R.string.acb_alert_call_missed_calls));
            hint1.setTextColor(this.context.getResources().getColor(R.color.acb_phone_call_missed_call_text_color));
            // Shows the time the view is built, e.g. 9:05 PM with the h:mm aa pattern.
            hint2.setText(new SimpleDateFormat("h:mm aa", Locale.getDefault()).format(new Date()));

            // Setup Button
            setupSmsAndSpamButtons();
        } else {
            // 初始化普通的 Call End Views
            // 主要是拿到durationMillis
            String number = phoneNumber;
            TextView hint1 = findViewById(R.id.alert_call_hint1);
            TextView hint2 = findViewById(R.id.alert_call_hint2);
            hint1.setText(this.context.getString(R.string.acb_alert_call_call_ended));

            ViewGroup callbackButton = findViewById(R.id.alert_callback_btn);

            callbackButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + number));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityLauncher.startSafely(context, intent);

                    close(CallIdleAlertView.CloseType.CALL_BACK);
                    viewListener.onAction(10, callType);
                }
            });

            adContainer = findViewById(R.id.alert_ad_container);

            // Setup Button
            setupSmsAndSpamButtons();

            // Prefers the millisecond duration from CallData and falls back to durationSeconds,
            // which the three-argument CallData constructor leaves at 0.
            long callDuration = info.callDurationMillis;

            if (callDuration == 0L) {
                callDuration = durationSeconds * 1000;
            }

            String duration;
            // Zero time shows 00:00 with no hours field. Otherwise 3725000 ms splits into 3725 s,
            // then 62 min 5 s, then 1 h 2 min, and is formatted as 01:02:05.
            if (callDuration == 0L) {
                duration = "00:00";
            } else {
                int s = (int) callDuration / 1000;
                int m = s / 60;
                s = s % 60;
                int h = m / 60;
                m = m % 60;
                duration = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
            }

            TextView mainText = findViewById(R.id.alert_main_text);

            mainText.setTypeface(typeface);

            if (callDuration >= 30L * 1000L) { // calls of 30s or longer show their duration
                mainText.setText(duration);
                // With the duration in the main text, the name moves to the second hint; under 30
                // s the name becomes the main text and hint2 shows the clock time.
                if (!TextUtils.isEmpty(displayName)) {
                    hint2.setText(displayName);
                }
            } else {
                mainText.setText(displayName);
                hint2.setText(new SimpleDateFormat("h:mm aa", Locale.getDefault()).format(new Date()));
            }
        }

        // alertContainer bounds the card; onTouchEvent treats touches outside it as outside taps.
        alertContainer = findViewById(R.id.alert_call_container);

        // 初始化Alert 关闭提示对话框

        // menu popup offering to turn off the call alert
        View popupView = LayoutInflater.from(this.context).inflate(R.layout.acb_alert_disable_popup_view, (ViewGroup) alertContainer, false);
        final TextView turnOffText = popupView.findViewById(R.id.tv_turn_off);
        turnOffText.setText(this.context.getString(R.string.acb_alert_disable_call_alert));
        // Measured now, before any layout pass, so the menu click handler can read the text's
        // measured width to center the popup before the popup has ever been shown.
        turnOffText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // The cast requires the view to be created with an Activity context, as
        // CallIdleAlertActivity does.
        final MenuPopup popup = new MenuPopup((Activity) this.context);
        popup.animationStyle = 0;
        popup.setContentView(popupView);
        popup.onOutsideClick = new OnClickListener() {
            @Override
            public final void onClick(View view) {
                popup.dismiss();
            }
        };

        turnOffText.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                popup.dismiss();

                if (closeDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CloseDialogTheme);
                    String title = context.getString(R.string.acb_alert_disable_call_alert_title);
                    SpannableString spannableString = new SpannableString(title);
                    spannableString.setSpan(new ForegroundColorSpan(0xDF000000), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setTitle(spannableString);

                    String message = context.getString(R.string.acb_alert_disable_call_alert_message);
                    SpannableString spannableMessage = new SpannableString(message);
                    spannableMessage.setSpan(new ForegroundColorSpan(0x8A000000), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setMessage(spannableMessage);

                    // The positive button only dismisses the dialog and leaves the call alert
                    // enabled.
                    builder.setPositiveButton(context.getString(R.string.acb_phone_alert_close_dialog_positive_action), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            if (closeDialog != null) {
                                closeDialog.dismiss();
                                closeDialog = null;
                            }
                        }
                    });
                    // The negative button turns the call alert off: it logs the event, shows a
                    // toast, disables the assistant setting and closes the view with MENU_CLOSE.
                    builder.setNegativeButton(context.getString(R.string.acb_phone_alert_close_dialog_negative_action), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // The null check makes a click that arrives after the dialog was
                            // cleared do nothing.
                            if (closeDialog != null) {
                                // track alert turned off
                                EventLogger.logEvent("Assistant_Disable", "Call");
                                ToastUtils.show(R.string.acb_alert_disable_call_successfully, Toast.LENGTH_SHORT);
                                CallAssistantSettings.setEnabled(false);
                                closeDialog.dismiss();
                                closeDialog = null;
                                close(CallIdleAlertView.CloseType.MENU_CLOSE);
                            }
                        }
                    });
                    closeDialog = builder.create();
                    // Button colors are set in the show listener because AlertDialog.getButton
                    // returns the buttons only once the dialog's views exist.
                    closeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public final void onShow(DialogInterface dialog) {
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.acb_phone_alert_negative_action));
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.acb_phone_alert_positive_action));
                        }
                    });
                }

                closeDialog.show();
            }
        });

        final ImageView closeButton = findViewById(R.id.alert_close_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                close(CallIdleAlertView.CloseType.CLOSE);
            }
        });
        final ImageView menuButton = findViewById(R.id.alert_menu_btn);

        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                int offsetX;
                int offsetY;

                int menuWidth = menuButton.getWidth();
                int menuPaddingR = menuButton.getPaddingRight();
                int menuPaddingL = menuButton.getPaddingLeft();
                int closeWidth = closeButton.getMeasuredWidth();
                int turnOffWidth = turnOffText.getMeasuredWidth();

                // In left-to-right layouts the popup text is centered near the close button. For
                // example, menu width 48, close width 48, right padding 12 and text width 200 give
                // 48 - 48 - 12 - 100 + 12 = -100. Right-to-left layouts use the left padding
                // instead.
                if (AlertUtils.isRtl()) {
                    offsetX = menuPaddingL / 2 + turnOffWidth / 2 - 12;
                } else {
                    offsetX = menuWidth - closeWidth - menuPaddingR - turnOffWidth / 2 + 12;
                }

                // Raises the popup by four fifths of the menu button's height, e.g. -40 for a 50
                // px button, so it overlaps the button.
                offsetY = -menuButton.getHeight() * 4 / 5;
                popup.show(menuButton, offsetX, offsetY);
            }
        });

        // 初始化home键监听，home键时关闭
        homeKeyWatcher = new HomeKeyWatcher(this.context.getApplicationContext());
        // Home and Recents presses close the view with separate types, so the listener can tell
        // them apart.
        homeKeyWatcher.setListener(new HomeKeyWatcher.Listener() {
            @Override
            public final void onHomePressed() {
                close(CallIdleAlertView.CloseType.HOME);
            }

            @Override
            public final void onRecentsPressed() {
                close(CallIdleAlertView.CloseType.RECENTS);
            }
        });

        homeKeyWatcher.startWatch();

        AlertUtils.isKeyguardLocked(AppContextHolder.getContext(), false);

        // Reported last, after every view and click handler is set up.
        viewListener.onViewShown(callType);
    }

    /**
     * Any exception from unregistering is ignored, so onDetachedFromWindow still goes on to stop
     * the home watcher.
     */
    private void registerScreenReceiver(boolean register) {
        if (!register) {
            try {
                LocalBroadcasts.unregister(AppContextHolder.getContext(), screenReceiver);
            } catch (Exception e) {
            }
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("unordered_screen_off");
            filter.addAction("unordered_screen_on");
            LocalBroadcasts.register(AppContextHolder.getContext(), screenReceiver, filter);
        }
    }

    private void setupSmsAndSpamButtons() {
        // Opens the SMS composer for the number, closes the alert and reports action 11, which
        // LoggingViewListener logs as a contact click.
        findViewById(R.id.send_message_btn).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + phoneNumber));
                ActivityLauncher.startSafely(context, intent);

                close(CallIdleAlertView.CloseType.MESSAGE);
                viewListener.onAction(11, callType);
            }
        });

        View markView = findViewById(R.id.mark_as_spam);
        // findViewById returns null when the inflated action layout has no such view, so each
        // listener is attached only when its button exists.
        if (markView != null) {
            markView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(AppContextHolder.getContext(), MarkSpamActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppContextHolder.getContext().startActivity(intent);

                    // The number reaches MarkSpamActivity through the CallAssistant singleton, not
                    // through the intent.
                    CallAssistant.getInstance().spamNumber = phoneNumber;

                    close(CallIdleAlertView.CloseType.MARK_AS_SPAM);
                    // track 'Mark as spam' clicks
                    EventLogger.logEvent("ColorPhone_MarkedSpam_SpamButton_Clicked");
                }
            });
        }

        View blockView = findViewById(R.id.send_block_btn);
        if (blockView != null) {
            blockView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The listener does the blocking; LoggingViewListener logs nothing for action
                    // 12.
                    viewListener.onAction(12, callType);
                    close(CallIdleAlertView.CloseType.BLOCK_CLOSE);
                }
            });
        }

    }

    /**
     * Inflates the placement's own layout only when getLayoutId is positive, so
     * AbstractAdPlacement's default of 0 shows nothing. The listener gets the view before it is
     * added, and nothing is added once close has set adContainer to null.
     */
    final void showCustomAd() {
        int layout = this.settings.getAdPlacement().getLayoutId();
        if (layout > 0) {
            View v = inflate(getContext(), layout, null);
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(VISIBLE);
                viewListener.onAdViewReady(v);
                adContainer.addView(v, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public final void onActivityResume() {
        // When config turns card ads off, the view goes straight to the custom layout. Otherwise a
        // card ad is created only while the screen is on and adView is still null, so a later
        // resume does not load it again.
        if (!settings.getAdPlacement().defaultShowAds()) {
            showCustomAd();
        } else if (!screenOff) {
            if (adView == null) {
                adView = new CardAdView(context, adUnitId);

                AdLayoutConfig config = new AdLayoutConfig(R.layout.acb_phone_alert_ad_card_big);

                config.actionId = R.id.ad_call_to_action;

                config.cornerId = R.id.ad_conner;

                config.titleId = R.id.ad_title;

                config.subtitleId = R.id.ad_subtitle;

                config.iconId = R.id.ad_icon;

                config.coverId = R.id.ad_cover_img;

                adView.setCustomLayout(config);
                adView.setAutoSwitchAd(3);

                adView.setExpressAdViewListener(
                        new CardAdView.ExpressListener() {
                            @Override public final void onAdShown() {
                                if (!adShown) {
                                    viewListener.onAdShown(callType);
                                    adShown = true;
                                }
                            }

                            // An ad click is reported first, then closes the alert with CLICK_AD.
                            @Override public final void onAdClicked() {
                                viewListener.onAdClicked(callType);
                                close(CallIdleAlertView.CloseType.CLICK_AD);
                            } // ad clicked
                        });

                adView.load(
                        new CardAdView.LoadListener() {
                            @Override
                            public final void onAdLoaded(CardAdView ad) {
                                // close sets adContainer to null, so an ad that finishes loading
                                // after the alert has closed is not added.
                                if (adContainer != null) {
                                    adContainer.setVisibility(VISIBLE);
                                    adView.setGravity(Gravity.CENTER);
                                    adContainer.addView(ad, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                }
                            }

                            @Override
                            public final void onLoadFailed() {
                                // Falls back to the custom layout when the card ad fails to load.
                                showCustomAd();
                            }
                        });
            }


        }
    }

    @Override
    public final void close(CallIdleAlertView.CloseType type) {
        homeKeyWatcher.stopWatch();

        if (closeDialog != null) {
            closeDialog.dismiss();
            closeDialog = null;
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        viewListener.onClose(type, phoneNumber);

        // ACTIVITY_DESTROY comes from CallIdleAlertActivity.onDestroy, so on that path close
        // neither posts the finish event nor updates the last-show time. The activity reads that
        // time in onCreate to reset the daily full-screen ad count.
        if (CallIdleAlertView.CloseType.ACTIVITY_DESTROY != type) {
            Prefs.getInstance().putLong("PREFS_ALERT_MISS_CALL_LAST_SHOW_TIME",
                    System.currentTimeMillis());
            EventBus.post("FINISH_CALL_IDLE_ALERT_ACTIVITY");
        }
    }

    /**
     * The screen receiver is registered only between attach and detach.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerScreenReceiver(true);
    }

    @Override
    protected final void onDetachedFromWindow() {
        registerScreenReceiver(false);

        homeKeyWatcher.stopWatch();

        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean response = true;

        // Closing on outside taps stays off unless remote config enables it. Only an ACTION_DOWN
        // outside alertContainer closes the view; every other event gets the default handling.
        if (AppConfig.getBoolean(false, "Application", "FlashScreen", "ScreenFlash", "CallAssistant", "CallAssistantCloseByClickOutside")) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!AlertUtils.isTouchInside(alertContainer, event)) {
                    close(CallIdleAlertView.CloseType.TOUCH_OUTSIDE);
                } else {
                    response = super.onTouchEvent(event);
                }
            } else {
                response = super.onTouchEvent(event);
            }
        } else {
            response = super.onTouchEvent(event);
        }

        return response;
    }

    /**
     * Supplies the ad unit, ad layout and remote-config switches that the view reads.
     */
    public interface AdPlacement {
        String getAdUnitId();

        boolean isShownFor(int callType);

        boolean defaultShowAds();

        boolean defaultShowMarkAsSpam();

        boolean defaultShowBlock();

        String getLabel();

        int getLayoutId();

    }

    /**
     * Callbacks the view reports to; the view sends action 10 for callback, 11 for message and 12
     * for block.
     */
    public interface ViewListener {
        /**
         * execute within {@link CallIdleAlertActivity#onCreate(Bundle)}
         */
        void onPrepare();

        void onViewShown(int callType);

        void onAction(int action, int callType);

        void onAdViewReady(View adView);

        void onClose(CallIdleAlertView.CloseType closeType, String phoneNumber);

        void onEvent(String number);

        void onDismiss();

        void onAdClicked(int callType);

        void onAdShown(int callType);
    }

    /**
     * Base placement that reads its switches from remote config. isShownFor, defaultShowAds,
     * defaultShowBlock and getLabel are final, while the ad unit id, the spam default and the
     * layout id can be overridden.
     */
    public static abstract class AbstractAdPlacement implements AdPlacement {

        static int NOT_LOAD = 0;
        static int LOADED = 1;

        @Override
        public String getAdUnitId() {
            return "Test AdPlacement";
        }

        @Override
        public final boolean isShownFor(int type) {
            boolean res;

            // Type 1 reads the outgoing switch and 3 the incoming one. Any other type, including
            // 2, reads the failed-incoming switch.
            if (type == 1) {
                res = AppConfig.getBoolean(false, "Application", "ScreenFlash", "CallAssistant", "ShowWhenOutgoingCall");
            } else if (type == 3) {
                res = AppConfig.getBoolean(false, "Application", "ScreenFlash", "CallAssistant", "ShowWhenIncomingCall");
            } else {
                // miss call or rejected call
                res = AppConfig.getBoolean(false, "Application", "ScreenFlash", "CallAssistant", "ShowWhenIncomingFailedCall");
            }
            return res;
        }

        @Override
        public final boolean defaultShowAds() {
            return AppConfig.getBoolean(false, "Application", "ScreenFlash", "CallAssistant", "ShowAds");
        }

        @Override
        public boolean defaultShowMarkAsSpam() {
            // Passes true as the default where the other switches pass false.
            return AppConfig.getBoolean(true, "Application", "ScreenFlash", "CallAssistant", "ShowMarkAsSpam");
        }

        @Override
        public final boolean defaultShowBlock() {
            return AppConfig.getBoolean(false, "Application", "ScreenFlash", "CallAssistant", "ShowBlock");
        }

        @Override
        public final String getLabel() {
            return "";
        }

        @Override
        public int getLayoutId() {
            return 0;
        }

    }

    /**
     * Logs analytics events for the view; the empty callbacks are left for subclasses to override.
     */
    public static class LoggingViewListener implements ViewListener {
        public void onPrepare() {

        }

        /**
         * Maps call types to log labels; unknown types log as the empty string.
         */
        public static String callTypeName(int callType) {
            switch (callType) {
                case 1 :
                    return "out";
                case 2 :
                    return "in_fail";
                case 3 :
                    return "in_suc";
                default :
                    return "";
            }
        }

        public void onViewShown(int callType) {
            EventLogger.logEvent("CallFinished_View_Shown", "callType", callTypeName(callType));
        }

        /**
         * Action 10 logs a callback click and 12 logs nothing. Any other action, such as 11, logs
         * a contact click.
         */
        public final void onAction(int action, int callType) {
            if (action == 10) {
                EventLogger.logEvent("CallFinished_View_CallBack_Clicked", "callType", callTypeName(callType));
            } else if (action != 12) {
                EventLogger.logEvent("CallFinished_View_Contact_Click", "callType", callTypeName(callType));
            }
        }

        /**
         * Not part of ViewListener; CallIdleAlertActivity.start reaches it through a cast.
         */
        public void onShouldShow(int callType, boolean lock) {
            EventLogger.logEvent("CallFinished_View_Should_Show", "lock", String.valueOf(lock), "callType", callTypeName(callType));
        }

        public void onAdViewReady(View adView) {

        }

        public void onClose(CallIdleAlertView.CloseType closeType, String phoneNumber) {

        }

        public void onEvent(String number) {

        }

        public void onDismiss() {

        }

        public final void onAdClicked(int callType) {
            EventLogger.logEvent("CallFinished_View_AD_Clicked", "callType", callTypeName(callType));
        }

        public void onAdShown(int callType) {
            EventLogger.logEvent("CallFinished_View_AD_Shown", "callType", callTypeName(callType));
        }
    }
}
