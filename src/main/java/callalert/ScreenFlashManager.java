/*
 * Holds the single instance that init creates around an AppServices host; the rest of the code
 * reaches it through getInstance and getHost, which throw until init has run. Building the
 * instance registers call-state handling, starts Telemetry and reloads themes on each config
 * change. It also keeps the theme-selection listener that FlashPrefs notifies and supplies an
 * image loader on demand.
 */
package callalert;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Map;

public final class ScreenFlashManager {

    public ItemCreator creator;
    public boolean enabled = false;
    private AppServices host;
    public ImageLoader imageLoader;
    public Listener listener;
    private static volatile ScreenFlashManager instance = null;

    public interface Listener {
        void onItemCleared(String key);

        void onItemSelected(String key);
    }

    public static abstract class SelectorPrefsProvider {
        public int getSelectorIndex(String number) {
            // Defaults to 0 when unset, and CallStateReceiver shows no flash at index 0. The
            // number argument is not used here.
            return Prefs.getInstance().getInt("PREFS_SCREEN_FLASH_SELECTOR_INDEX", 0);
        }
    }

    public static class ImageLoader extends ImageLoaderBase {
        @Override
        public void loadImage(ThemeItem item, String res, int icon, ImageView imageView) {
            // Dispatches on item.type, and any other type leaves the view unchanged.
            if ("resName".equals(item.type)) {
                Drawable drawable = ThemeItem.resolveDrawable(AppContextHolder.getContext(), res);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageResource(icon);
                }
            } else if ("url".equals(item.type)) {
                // An Activity context ties the request to that activity; otherwise it is tied to
                // the view.
                ImageRequestBuilder rb = imageView.getContext() instanceof Activity ? ImageManager.with((Activity) imageView.getContext()) : ImageManager.with(imageView);
                RequestOptions options = new RequestOptions().defaults().diskCache(CacheStrategies.CACHE_DEFAULT).finish();
                // An icon of 0 means none, so no placeholder or error image is set.
                if (icon != 0) {
                    options.placeholder(icon).error(icon);
                }
                rb.load(res).apply(options).into(imageView);
            } else if ("resID".equals(item.type)) {
                int resid = 0;
                // A non-numeric res such as "abc" leaves resid at 0, and nothing is loaded.
                try {
                    resid = Integer.parseInt(res);
                } catch (Exception e) {
                }
                if (resid != 0) {
                    ImageManager.with(imageView).load(resid).into(imageView);
                }
            }
        }
    }

    public interface ItemCreator {
        ThemeItem createItem(Map<String, ?> map);
    }

    public final ImageLoaderBase getImageLoader() {
        // Created on first use unless a loader was already assigned to the public field.
        if (this.imageLoader == null) {
            this.imageLoader = new ImageLoader();
        }
        return this.imageLoader;
    }

    private ScreenFlashManager(AppServices host) {
        this.host = host;
        CallStateReceiver.register();
        Telemetry.getInstance().start();
        // Reload the theme list whenever the remote config changes
        EventBus.register("hs.commons.config.CONFIG_CHANGED", new EventListener() {
            @Override
            public final void onEvent(String eventKey, EventData arguments) {
                ThemeItem.reload();
            }
        });
    }

    public static ScreenFlashManager getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("Must call init before get Instance!");
    }

    /**
     * Later calls return the first instance and ignore their host argument.
     */
    public static ScreenFlashManager init(AppServices host) {
        if (instance == null) {
            instance = new ScreenFlashManager(host);
        }
        return instance;
    }

    public final AppServices getHost() {
        // Also throws when init was given a null host.
        if (this.host != null) {
            return this.host;
        }
        throw new IllegalStateException("Must call init before get Instance!");
    }
}
