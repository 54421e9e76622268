/*
 * Robolectric tests of the incoming-call screen flash. phoneState from TestSupport drives the
 * registered CallStateReceiver through ringing, off-hook and idle. overlays() collects the
 * CallAlertView windows added to the window manager. Tests cover the number and theme image shown,
 * the conditions that suppress the flash, the service that can hold it, and the follow-up work of
 * accept and reject. They also cover theme selection events and reloading of ThemeItem from
 * config. Each test enables the flash preference first and ends with the call idle.
 */
package callalert;

import static callalert.TestSupport.phoneState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.call.assistant.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.start();
        // The receiver is a process singleton; each test has a new application for it to use.
        CallStateReceiver.register();
        // Every test starts with the flash preference on; the suppression test turns it off and
        // back.
        FlashPrefs.setScreenFlashEnabled(true);
    }

    @After
    public void endCall() {
        // Returning to idle after each test takes down any flash still shown.
        phoneState("IDLE", null);
    }

    /**
     * Keeps only CallAlertView windows, ignoring any other view added to the window manager.
     */
    private List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> flashes = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (view instanceof CallAlertView) {
                flashes.add(view);
            }
        }
        return flashes;
    }

    /**
     * Rings a known number and requires exactly one flash window.
     */
    private View ring() {
        phoneState("RINGING", "5551234");
        assertEquals(1, overlays().size());
        return overlays().get(0);
    }

    @Test
    public void aRingingCallFlashesTheNumberAndThemeUntilAnswered() {
        View flash = ring();
        assertEquals("5551234", ((TextView) flash.findViewById(R.id.flash_number)).getText().toString());
        Drawable image = ((ImageView) flash.findViewById(R.id.flash_theme_image)).getDrawable();
        // The theme image must come from the sunrise drawable resource.
        assertEquals(R.drawable.acb_flash_theme_sunrise, shadowOf(image).getCreatedFromResId());
        phoneState("OFFHOOK", null);
        assertEquals(0, overlays().size());

        ring();
        phoneState("IDLE", null);
        assertEquals(0, overlays().size());
    }

    @Test
    public void aServiceCanHoldTheFlash() {
        // Ringing with an empty number shows no flash on its own, so the overlay here comes only
        // from the show call, which starts CallAlertService; the test then creates and starts that
        // service by hand.
        phoneState("RINGING", "");
        CallAlertManager.getInstance().show("5551234", true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        ServiceController<CallAlertService> controller = Robolectric.buildService(CallAlertService.class, service).create().startCommand(0, 1);
        assertEquals("5551234", ((TextView) overlays().get(0).findViewById(R.id.flash_number)).getText().toString());
        phoneState("IDLE", null);
        // Idle must ask the service to stop; the overlay is checked gone only after the service is
        // destroyed.
        assertEquals(CallAlertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertEquals(0, overlays().size());
    }

    private void assertNoFlash() {
        phoneState("RINGING", "5551234");
        assertEquals(0, overlays().size());
        phoneState("IDLE", null);
    }

    @Test
    public void theFlashNeedsConfigSwitchThemeNumberAndAnotherDialer() throws Exception {
        // Each condition is turned off alone, checked to suppress the flash, then restored:
        // selector index 0, the flash preference, the config Enable switch, this app as default
        // dialer, and an empty number.
        FlashPrefs.setPrefInt("PREFS_SCREEN_FLASH_SELECTOR_INDEX", 0);
        assertNoFlash();
        FlashPrefs.setPrefInt("PREFS_SCREEN_FLASH_SELECTOR_INDEX", 1);

        FlashPrefs.setScreenFlashEnabled(false);
        assertNoFlash();
        FlashPrefs.setScreenFlashEnabled(true);

        TestSupport.set(false, "Application", "ScreenFlash", "Enable");
        assertNoFlash();
        // reset restores the config defaults changed by the Enable switch.
        TestSupport.reset();

        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        shadowOf(telecom).setDefaultDialerPackage(app.getPackageName());
        assertNoFlash();
        shadowOf(telecom).setDefaultDialerPackage("com.android.dialer");

        phoneState("RINGING", "");
        assertEquals(0, overlays().size());
        phoneState("IDLE", null);
        ring();
    }

    @Test
    public void anAcceptThatDoesNotTakeIsRecorded() {
        // Accept with no off-hook state within two seconds stores accept_call_fail.
        ring().findViewById(R.id.flash_accept).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Prefs.getInstance().getBoolean("accept_call_fail", false));
    }

    @Test
    public void anAcceptAnsweredInTimeIsNotAFailure() {
        // Going off-hook right after accept means no failure is stored even five seconds later.
        ring().findViewById(R.id.flash_accept).performClick();
        phoneState("OFFHOOK", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(Prefs.getInstance().getBoolean("accept_call_fail", false));
    }

    @Test
    public void rejectEndsTheCallAndWatchesItsTimeout() {
        ring().findViewById(R.id.flash_reject).performClick();
        CallStateReceiver receiver = CallStateReceiver.getInstance();
        // Reject must leave the timeout task queued on the receiver's handler and copy the current
        // call id into the reject info.
        assertTrue(receiver.handler.hasCallbacks(receiver.rejectTimeoutTask));
        assertEquals(CallInfo.getInstance().callId, CallInfo.getRejectInfo().callId);
    }

    @Test
    public void enablingSeedsTheThemeOnceAndSelectingOneTellsTheListener() {
        List<String> selected = new ArrayList<>();
        List<String> changes = new ArrayList<>();
        EventBus.register("NOTIFY_CHANGE_SCREEN_FLASH", (event, data) -> changes.add(event));
        ScreenFlashManager.getInstance().listener = new ScreenFlashManager.Listener() {
            @Override
            public void onItemCleared(String key) {
            }

            @Override
            public void onItemSelected(String key) {
                selected.add(key);
            }
        };
        // The index is 1 after setUp enabled the flash; setting 2 tells the listener key ocean,
        // and enabling again keeps 2, with a single change event across both steps.
        assertEquals(1, FlashPrefs.getPrefInt("PREFS_SCREEN_FLASH_SELECTOR_INDEX"));
        FlashPrefs.setPrefInt("PREFS_SCREEN_FLASH_SELECTOR_INDEX", 2);
        assertEquals(List.of("ocean"), selected);
        FlashPrefs.setScreenFlashEnabled(true);
        assertEquals(2, FlashPrefs.getPrefInt("PREFS_SCREEN_FLASH_SELECTOR_INDEX"));
        assertEquals(1, changes.size());
        // The manager is a singleton, so the listener is cleared to keep later tests from adding
        // to this list.
        ScreenFlashManager.getInstance().listener = null;
    }

    /**
     * Replaces the config Themes array with the given entries.
     */
    private static void themes(JSONObject... themes) throws Exception {
        TestSupport.set(new JSONArray(List.of(themes)), "Application", "ScreenFlash", "Themes");
    }

    private static JSONObject theme(String type, Object res) throws Exception {
        // Every test theme has id 1, its type as key, and the acb_flash_theme_icon drawable as
        // icon.
        return new JSONObject().put("Id", 1).put("Key", type).put("Type", type).put("Res", res).put("Icon", "acb_flash_theme_icon");
    }

    @Test
    public void aConfigChangeReloadsTheThemes() throws Exception {
        // Default config gives two themes; setting Themes must drop the cached list so the next
        // loadAll returns one.
        assertEquals(2, ThemeItem.loadAll().size());
        themes(theme("resName", "acb_flash_theme_ocean"));
        assertEquals("resName", ThemeItem.loadAll().get(0).key);
        assertEquals(1, ThemeItem.loadAll().size());
    }

    private Drawable flashImage() {
        Drawable image = ((ImageView) ring().findViewById(R.id.flash_theme_image)).getDrawable();
        phoneState("IDLE", null);
        return image;
    }

    @Test
    public void eachThemeTypeLoadsItsImage() throws Exception {
        // An unknown drawable name falls back to the icon, while a resID theme uses the resource
        // number as given.
        themes(theme("resName", "no_such_drawable"));
        assertEquals(R.drawable.acb_flash_theme_icon, shadowOf(flashImage()).getCreatedFromResId());
        themes(theme("resID", R.drawable.acb_flash_theme_ocean));
        assertEquals(R.drawable.acb_flash_theme_ocean, shadowOf(flashImage()).getCreatedFromResId());

        // A local HTTP server on a free port serves the ocean png bytes for the url theme.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/acb_flash_theme_ocean.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ocean.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            themes(theme("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ocean.png"));
            ImageView image = ring().findViewById(R.id.flash_theme_image);
            // The icon shows until the download lands; the loop polls up to 250 times, 20 ms sleep
            // plus a looper idle each, about five seconds, for the bitmap width to reach 36.
            assertEquals(R.drawable.acb_flash_theme_icon, shadowOf(image.getDrawable()).getCreatedFromResId());
            for (int i = 0; i < 250 && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 36; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(36, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        } finally {
            // Stopped in finally so a failed assertion still frees the port.
            server.stop(0);
        }
    }
}
