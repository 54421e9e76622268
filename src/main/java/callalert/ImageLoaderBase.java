package callalert;

import android.widget.ImageView;

/**
 * Puts a theme's image into a view; icon is the drawable shown when the image cannot be.
 */
public abstract class ImageLoaderBase {
    public abstract void loadImage(ThemeItem item, String res, int icon, ImageView imageView);
}
