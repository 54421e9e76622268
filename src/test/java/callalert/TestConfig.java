package callalert;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Puts the shipped remote config back, or one value changed in it, through AppConfig.replace.
 */
final class TestConfig {
    private static JSONObject config;

    static void reset() throws Exception {
        config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/remote_config.json")), StandardCharsets.UTF_8));
        AppConfig.replace(config.toString());
    }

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
