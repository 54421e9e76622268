package callalert;

/**
 * Stand-in for the image library's request options (see ImageManager): the placeholder shown
 * while an image loads, the image shown when it fails, and the disk cache.
 */
public class RequestOptions {
    int placeholder;
    int error;
    CacheStrategies diskCache;

    public RequestOptions defaults() {
        placeholder = 0;
        error = 0;
        diskCache = null;
        return this;
    }

    public RequestOptions diskCache(CacheStrategies strategy) {
        diskCache = strategy;
        return this;
    }

    public RequestOptions finish() {
        return this;
    }

    public RequestOptions placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public RequestOptions error(int resId) {
        error = resId;
        return this;
    }
}
