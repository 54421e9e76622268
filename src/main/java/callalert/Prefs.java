/*
 * Reads and writes booleans, ints and longs in the private SharedPreferences file named callalert,
 * fetched from the application context on each call. Writes use apply, so they reach disk
 * asynchronously but reads see them at once.
 */
package callalert;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's one preference store.
 */
public final class Prefs {
    private static final Prefs instance = new Prefs();

    public static Prefs getInstance() {
        return instance;
    }

    /**
     * Needs AppContextHolder's context to be set first; until then getContext returns null and
     * every access fails.
     */
    private SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("callalert", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
