/*
 * Starts the Robolectric app with AsyncTasks run inline, sends phone-state broadcasts, and loads
 * the shipped remote_config.json from the source tree into AppConfig. set edits a kept JSON copy
 * and pushes the whole config again each time, so edits add up until reset reloads the file. start
 * calls reset, so each test that uses start begins from the shipped config.
 */
package callalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app as the tests start it, with the shipped remote config (or one value changed in it,
 * through AppConfig.replace), and the system's phone state broadcasts.
 */
final class TestSupport {
    /**
     * Null until reset runs, so set before start or reset throws NullPointerException.
     */
    private static JSONObject config;

    /**
     * The app with the shipped config; AsyncTasks run when executed.
     */
    static Application start() throws Exception {
        // AsyncTasks then run on the calling thread as soon as they are executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        reset();
        return RuntimeEnvironment.getApplication();
    }

    static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the queued main-thread work, so the receivers have handled the broadcast before
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void reset() throws Exception {
        // The path is relative to the working directory the tests run in.
        config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/remote_config.json")), StandardCharsets.UTF_8));
        AppConfig.replace(config.toString());
    }

    /**
     * Needs at least one key, since the last one names the value. Missing objects on the way are
     * created, so callAssistant("K", true) writes Application.ScreenFlash.CallAssistant.K even in
     * an empty section. A key that already holds a non-object makes getJSONObject throw.
     */
    static void set(Object value, String... path) throws Exception {
        JSONObject node = config;
        for (int i = 0; i < path.length - 1; i++) {
            if (!node.has(path[i])) {
                node.put(path[i], new JSONObject());
            }
            node = node.getJSONObject(path[i]);
        }
        node.put(path[path.length - 1], value);
        AppConfig.replace(config.toString());
    }

    static void callAssistant(String key, Object value) throws Exception {
        set(value, "Application", "ScreenFlash", "CallAssistant", key);
    }
}
