package callalert;

/**
 * Stand-in for the image library's disk cache choices (see ImageManager).
 */
public enum CacheStrategies {
    /**
     * Keep the fetched image in the app's cache folder.
     */
    CACHE_DEFAULT
}
