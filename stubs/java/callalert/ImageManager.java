package callalert;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the image loading library. A resource id is set at once; an address is fetched off
 * the main thread (HttpURLConnection, BitmapFactory) with the placeholder shown first and the
 * error image on failure, and kept in the cache folder when the options ask for a disk cache.
 */
public final class ImageManager {

    public static ImageRequestBuilder with(Activity activity) {
        return new ImageRequestBuilder(activity);
    }

    public static ImageRequestBuilder with(View view) {
        return new ImageRequestBuilder(view.getContext());
    }
}
