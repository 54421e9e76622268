/*
 * Robolectric tests of the post-call alert screen. Each test starts a fresh app through
 * TestSupport and gets the launch intent from CallIdleAlertActivity.start. It builds the activity
 * from that intent and checks the text, action row, buttons, menu dialog, close paths, logging and
 * ad card. Config switches are flipped through TestSupport between shows. Each show replaces the
 * controller and activity fields, so every check reads the latest screen. The main looper is idled
 * after clicks and broadcasts so posted work has run before asserting.
 */
package callalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.call.assistant.R;
import com.call.assistant.ui.CustomTypefaceSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AfterCallTest {
    private Application app;
    /**
     * Replaced by every show call, so pause, resume and destroy act on the last activity built.
     */
    private ActivityController<CallIdleAlertActivity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.start();
    }

    /**
     * start only records a launch on the application, so the looper is idled and the recorded
     * intent is taken back, to be built directly by Robolectric.
     */
    private Intent alertIntent(int callType, long millis) {
        CallIdleAlertActivity.start(app, callType, "5551234", millis);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void show(Intent intent) {
        controller = Robolectric.buildActivity(CallIdleAlertActivity.class, intent).setup();
        activity = controller.get();
    }

    private void show(int callType, long millis) {
        show(alertIntent(callType, millis));
    }

    /**
     * Runs everything queued on the main looper so clicks, broadcasts and posted UI updates have
     * taken effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void aLongCallShowsItsLengthAndAShortOneTheNumberAndTime() {
        // 65000 ms is 65 s, one minute five seconds, so the main line reads 00:01:05 and the
        // number drops to the second hint.
        show(3, 65000);
        assertEquals("00:01:05", text(R.id.alert_main_text));
        assertEquals("5551234", text(R.id.alert_call_hint2));
        assertEquals(app.getString(R.string.acb_alert_call_call_ended), text(R.id.alert_call_hint1));

        // With type 1 and 10 s the number takes the main line, and the second hint must hold a
        // clock time such as 9:41 followed by one word.
        show(1, 10000);
        assertEquals("5551234", text(R.id.alert_main_text));
        assertTrue(text(R.id.alert_call_hint2).matches("\\d{1,2}:\\d\\d \\S+"));
    }

    @Test
    public void aMissedCallShowsTheNumberInRedWithItsCount() {
        // The missed count is set by editing the serialized CallData in the intent and putting it
        // back before the activity is built.
        Intent intent = alertIntent(2, 0);
        CallIdleAlertActivity.CallData data = (CallIdleAlertActivity.CallData) intent.getSerializableExtra("KEY_CALL_DATA");
        data.missedCount = 3;
        intent.putExtra("KEY_CALL_DATA", data);
        show(intent);

        TextView main = activity.findViewById(R.id.alert_main_text);
        assertEquals("5551234(3)", main.getText().toString());
        assertEquals(app.getColor(R.color.acb_phone_alert_miss_call_red), main.getCurrentTextColor());
        Spanned spans = (Spanned) main.getText();
        // The seven-digit number fills indexes 0 to 6 and the bracket is at 7, so the count 3 sits
        // at index 8, where the single typeface span must start.
        CustomTypefaceSpan[] count = spans.getSpans(8, 9, CustomTypefaceSpan.class);
        assertEquals(1, count.length);
        assertEquals(8, spans.getSpanStart(count[0]));
        assertEquals(app.getString(R.string.acb_alert_call_missed_calls), text(R.id.alert_call_hint1));
    }

    @Test
    public void theActionRowFollowsTheConfig() throws Exception {
        show(3, 65000);
        // Default config shows the spam button and hides block; the following shows change these
        // switches, and the message button stays when both are off.
        assertNotNull(activity.findViewById(R.id.mark_as_spam));
        assertNull(activity.findViewById(R.id.send_block_btn));

        TestSupport.callAssistant("ShowMarkAsSpam", false);
        TestSupport.callAssistant("ShowBlock", true);
        show(3, 65000);
        assertNull(activity.findViewById(R.id.mark_as_spam));
        assertNotNull(activity.findViewById(R.id.send_block_btn));

        TestSupport.callAssistant("ShowBlock", false);
        show(3, 65000);
        assertNull(activity.findViewById(R.id.mark_as_spam));
        assertNull(activity.findViewById(R.id.send_block_btn));
        assertNotNull(activity.findViewById(R.id.send_message_btn));
    }

    @Test
    public void callBackDialsAndMessageTextsTheNumber() {
        show(2, 0);
        click(R.id.alert_callback_btn);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        assertTrue(activity.isFinishing());

        show(3, 65000);
        click(R.id.send_message_btn);
        // Call back is started from the application but message from the activity, so each intent
        // is read from the matching shadow.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234", sms.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void markAsSpamRecordsTheNumber() {
        show(2, 0);
        click(R.id.mark_as_spam);
        Intent spam = shadowOf(app).getNextStartedActivity();
        assertEquals(MarkSpamActivity.class.getName(), spam.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        MarkSpamActivity page = Robolectric.buildActivity(MarkSpamActivity.class, spam).setup().get();
        assertEquals("5551234", ((TextView) page.findViewById(R.id.spam_number)).getText().toString());
        page.findViewById(R.id.spam_confirm).performClick();
        // Confirming stores a true flag under a key built from the number.
        assertTrue(Prefs.getInstance().getBoolean("PREFS_SPAM_NUMBER_5551234", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void blockIsNotLoggedAsAContactClickAndCloses() throws Exception {
        TestSupport.callAssistant("ShowMarkAsSpam", false);
        TestSupport.callAssistant("ShowBlock", true);
        show(3, 65000);
        click(R.id.send_block_btn);
        assertTrue(activity.isFinishing());
        // Only EventLogger logs are searched; the message click must log the contact click, which
        // shows the log is written at all and only block skips it.
        assertTrue(ShadowLog.getLogsForTag("EventLogger").stream().noneMatch(log -> log.msg.startsWith("CallFinished_View_Contact_Click")));

        show(3, 65000);
        click(R.id.send_message_btn);
        assertTrue(ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(log -> log.msg.startsWith("CallFinished_View_Contact_Click")));
    }

    /**
     * Opens the menu popup, clicks its whole content view and returns the confirm dialog that
     * follows.
     */
    private AlertDialog openTurnOffDialog() {
        click(R.id.alert_menu_btn);
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void turningTheAlertOffFromTheMenuStopsLaterAlerts() {
        show(3, 65000);
        AlertDialog dialog = openTurnOffDialog();
        // The positive button only dismisses the dialog and keeps the alert; the negative one
        // turns the alert off, toasts and finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog = openTurnOffDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.acb_alert_disable_call_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Once turned off, start launches nothing at all.
        CallIdleAlertActivity.start(app, 3, "5551234", 65000);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closeBackHomeAndRecentsEachFinish() {
        show(3, 65000);
        click(R.id.alert_close_btn);
        assertTrue(activity.isFinishing());

        show(3, 65000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        for (String reason : new String[]{"homekey", "recentapps"}) {
            show(3, 65000);
            // The reason extra selects home or recents, and each reason is checked on a freshly
            // shown alert.
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            idle();
            assertTrue(reason, activity.isFinishing());
        }
    }

    private void touchOutside() {
        // Dispatches a down event at (1,1) of the content root, a point outside the card.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    @Test
    public void aTouchOutsideTheCardClosesOnlyWhenTheConfigSaysSo() throws Exception {
        show(3, 65000);
        touchOutside();
        assertFalse(activity.isFinishing());

        // Enabled on the already shown activity, so the setting is read when the touch happens,
        // not at creation.
        TestSupport.set(true, "Application", "FlashScreen", "ScreenFlash", "CallAssistant", "CallAssistantCloseByClickOutside");
        touchOutside();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStayTimeIsLoggedOnDestroy() {
        show(3, 65000);
        // A destroy right after showing must log a stay time in the 0-1 bucket.
        controller.pause().stop().destroy();
        assertTrue(ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(log -> log.msg.equals("CallFinishedView_StayTime [time, 0-1]")));
    }

    @Test
    public void anAdCardShowsWhileTheScreenIsOnAndItsClickCloses() throws Exception {
        show(3, 65000);
        ViewGroup ads = activity.findViewById(R.id.alert_ad_container);
        // Ads are enabled after the screen is built; the card appears on a resume only after a
        // screen-on broadcast.
        TestSupport.callAssistant("ShowAds", true);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        controller.pause().resume();
        // After a screen-off broadcast, a pause and resume must leave the container empty.
        assertEquals(0, ads.getChildCount());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        controller.pause().resume();
        assertEquals(1, ads.getChildCount());
        click(R.id.ad_call_to_action);
        assertTrue(activity.isFinishing());
    }
}
