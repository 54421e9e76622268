package callalert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the remote config service. It reads the settings that ship in the app's assets
 * (remote_config.json) as nested maps and lists; replace() puts new settings in their place and
 * posts "hs.commons.config.CONFIG_CHANGED", as a fetch of the remote config would.
 */
public final class AppConfig {
    private static Object config;

    public static boolean getBoolean(boolean defaultValue, String... path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static int getInt(int defaultValue, String... path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /**
     * Empty when the path holds no list.
     */
    public static List<?> getList(String... path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : Collections.emptyList();
    }

    public static void replace(String json) {
        synchronized (AppConfig.class) {
            config = parse(json);
        }
        EventBus.post("hs.commons.config.CONFIG_CHANGED");
    }

    private static synchronized Object get(String... path) {
        if (config == null) {
            try (InputStream in = AppContextHolder.getContext().getAssets().open("remote_config.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                config = parse(out.toString("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException("remote_config.json is missing", e);
            }
        }
        Object node = config;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object parse(String json) {
        try {
            return toJava(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Config is not JSON", e);
        }
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value;
    }
}
