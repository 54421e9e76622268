package callalert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the image library's request (see ImageManager).
 */
public final class ImageRequestBuilder {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String url;
    private Integer resId;
    private RequestOptions options = new RequestOptions();

    ImageRequestBuilder(Context context) {
        this.context = context;
    }

    public ImageRequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    public ImageRequestBuilder load(Integer resId) {
        this.resId = resId;
        return this;
    }

    public ImageRequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        if (resId != null) {
            view.setImageResource(resId);
            return;
        }
        if (options.placeholder != 0) {
            view.setImageResource(options.placeholder);
        }
        final String address = url;
        final int error = options.error;
        final File cached = options.diskCache == null ? null : new File(context.getCacheDir(), "images/" + URLEncoder.encode(address));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(address, cached);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else if (error != 0) {
                            view.setImageResource(error);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * null when the image cannot be had or read.
     */
    private static Bitmap fetch(String address, File cached) {
        try {
            byte[] bytes;
            if (cached != null && cached.exists()) {
                bytes = read(new FileInputStream(cached));
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                try {
                    bytes = read(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
                if (cached != null) {
                    cached.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(cached)) {
                        out.write(bytes);
                    }
                }
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] read(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
