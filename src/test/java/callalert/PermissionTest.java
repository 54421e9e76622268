/*
 * Robolectric tests of the permission request page and its helpers. open builds
 * PermissionRequestActivity with a list of permission names, and press clicks its action button.
 * Grants are simulated through shadow permissions, the secure notification-listener setting and
 * the overlay setting. Runtime results are fed back by calling onRequestPermissionsResult directly
 * with request code 5. The page notices some grants on its own, so waitFor sleeps and advances the
 * looper until the text changes or the page finishes. Saved-state tests recreate the activity and
 * read flags from its bundle.
 */
package callalert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.acb.call.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * The four runtime permissions the page requests together, in the order the request must list
     * them.
     */
    private static final String[] PHONE_AND_CONTACTS = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CONTACTS};
    private Application app;
    private ActivityController<PermissionRequestActivity> controller;
    private PermissionRequestActivity page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Notification access starts empty in every test; grantNotificationAccess writes this
        // package's listener component into the same setting.
        notificationListeners("");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroys the last page built so it does not outlive the test.
            controller.destroy();
        }
    }

    private void open(String... permissions) {
        Intent intent = new Intent(app, PermissionRequestActivity.class)
                .putStringArrayListExtra("INTENT_KEY_DEFINE_PERMISSION", new ArrayList<>(Arrays.asList(permissions)));
        controller = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup();
        page = controller.get();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void press() {
        page.findViewById(R.id.request_permission_action).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, sleeping 10 ms and advancing the looper 100 ms per round, then fails
     * if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private void notificationListeners(String listeners) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listeners);
    }

    private void grantNotificationAccess() {
        notificationListeners(app.getPackageName() + "/callalert.Listener");
    }

    private void grantPhoneAndContacts() {
        shadowOf(app).grantPermissions(PHONE_AND_CONTACTS);
        // Four zeros are PERMISSION_GRANTED for each entry, matching the permissions just granted
        // on the shadow.
        page.onRequestPermissionsResult(5, PHONE_AND_CONTACTS, new int[4]);
    }

    @Test
    public void theDefaultPageOpensOnlyWhileAPermissionIsMissing() {
        Activity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A missing permission makes it launch and return true; the Banner source arrives as the
        // lowercase extra banner.
        assertTrue(PermissionRequestActivity.launchIfGranted(host, PermissionRequestActivity.EntrySource.Banner));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("banner", started.getStringExtra("INTENT_KEY_EVENT_SOURCE"));

        // With phone state, contacts and notification access granted, the Launch source starts
        // nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        grantNotificationAccess();
        assertFalse(PermissionRequestActivity.launchIfGranted(host, PermissionRequestActivity.EntrySource.Launch));
    }

    @Test
    public void phoneAndContactsAreAskedThenThePageMovesOn() throws Exception {
        PermissionRequestActivity.start(Robolectric.buildActivity(BaseActivity.class).setup().get(), "Launch", null);
        controller = Robolectric.buildActivity(PermissionRequestActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        page = controller.get();
        // The default list starts with two steps left and, after phone and contacts are granted,
        // shows one step and a continue button.
        assertEquals(app.getString(R.string.acb_request_permission_title_two_line, 2), text(R.id.request_permission_title));
        assertEquals(app.getString(R.string.acb_request_permission_action), text(R.id.request_permission_action));

        press();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertArrayEquals(PHONE_AND_CONTACTS, request.requestedPermissions);

        grantPhoneAndContacts();
        waitFor(() -> text(R.id.request_permission_action).equals(app.getString(R.string.acb_request_permission_action_continue)));
        assertEquals(app.getString(R.string.acb_request_permission_title_two_line_singular, 1), text(R.id.request_permission_title));
    }

    @Test
    public void grantingTheLastStepClosesThePage() throws Exception {
        // With only phone and contacts in the list, granting them is the last step and finishes
        // the page.
        open(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        press();
        grantPhoneAndContacts();
        waitFor(page::isFinishing);
    }

    @Test
    public void notificationAccessIsWatchedUntilGranted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // Notification access has no result callback, so the page must notice the setting change
        // itself.
        open(PermissionRequestActivity.DEFAULT_PERMISSIONS);
        press();
        grantNotificationAccess();
        waitFor(page::isFinishing);
    }

    @Test
    public void theOverlayIsWatchedUntilGrantedAndItsPendingFlagIsKept() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        open("DrawOverlayPermission");
        press();

        Bundle saved = new Bundle();
        // The activity is recreated after an overlay request, and the pending flag must survive
        // save and restore so the overlay is still watched.
        controller.pause().stop().saveInstanceState(saved).destroy();
        controller = Robolectric.buildActivity(PermissionRequestActivity.class, page.getIntent())
                .create(saved).start().restoreInstanceState(saved);
        page = controller.get();
        Bundle restored = new Bundle();
        controller.saveInstanceState(restored);
        assertTrue(restored.getBoolean("state_permission_overlay_launch"));
        // Completes the restored lifecycle; granting the overlay afterwards must finish the page.
        controller.postCreate(saved).resume().visible();

        ShadowSettings.setCanDrawOverlays(true);
        waitFor(page::isFinishing);
    }

    @Test
    public void theEntryAfterAutoStartIsStillAsked() {
        ShadowSettings.setCanDrawOverlays(false);
        open("AutoStartPermission", "DrawOverlayPermission");
        // The first press handles auto-start without finishing; the second moves to the overlay
        // step and marks it pending.
        press();
        assertFalse(page.isFinishing());

        press();
        assertEquals(app.getString(R.string.acb_request_permission_action_continue), text(R.id.request_permission_action));
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        assertTrue(saved.getBoolean("state_permission_overlay_launch"));
    }

    @Test
    public void aFinalDenialSendsTheNextPressToTheFlow() {
        open(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        press();
        // -1 for each entry is PERMISSION_DENIED; the next press sends no new request and marks a
        // settings launch instead.
        page.onRequestPermissionsResult(5, PHONE_AND_CONTACTS, new int[]{-1, -1, -1, -1});
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();

        press();
        assertSame(asked, shadowOf(page).getLastRequestedPermission());
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        assertTrue(saved.getBoolean("state_permission_settings_launch"));
    }

    @Test
    public void backIsSwallowedUntilTheCloseButton() {
        open(PermissionRequestActivity.DEFAULT_PERMISSIONS);
        // Back is ignored and only the close button finishes the page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.close_button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void missingPermissionRules() {
        // null and unknown names count as nothing missing, auto-start always counts as missing,
        // and overlay and runtime entries follow their current grant.
        assertFalse(PermissionRequestActivity.hasMissingPermission(null));
        assertFalse(PermissionRequestActivity.hasMissingPermission(List.of("SomethingElse")));
        assertTrue(PermissionRequestActivity.hasMissingPermission(List.of("AutoStartPermission")));
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(PermissionRequestActivity.hasMissingPermission(List.of("DrawOverlayPermission")));
        ShadowSettings.setCanDrawOverlays(true);
        assertFalse(PermissionRequestActivity.hasMissingPermission(List.of("DrawOverlayPermission")));
        assertTrue(PermissionRequestActivity.hasMissingPermission(List.of(Manifest.permission.READ_CONTACTS)));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertFalse(PermissionRequestActivity.hasMissingPermission(List.of(Manifest.permission.READ_CONTACTS)));
    }

    @Test
    public void checkPermissionTellsGrantedDeniedAndDeniedForGood() {
        open(PermissionRequestActivity.DEFAULT_PERMISSIONS);
        String contacts = Manifest.permission.READ_CONTACTS;
        // Expected codes: -1 before any denial, -1 after a denial while a rationale should show,
        // -2 once denied without rationale, 0 once granted.
        assertEquals(-1, PermissionUtils.checkPermission(page, contacts));
        PermissionUtils.handlePermissionResult(page, new String[]{contacts}, new int[]{-1});
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(contacts, true);
        assertEquals(-1, PermissionUtils.checkPermission(page, contacts));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(contacts, false);
        assertEquals(-2, PermissionUtils.checkPermission(page, contacts));
        shadowOf(app).grantPermissions(contacts);
        assertEquals(0, PermissionUtils.checkPermission(page, contacts));
    }
}
