package callalert;

/**
 * Stand-in for the ad network's card layout description (see CardAdView): the layout to inflate
 * and the ids of its parts.
 */
public class AdLayoutConfig {
    final int layout;
    public int actionId;
    public int cornerId;
    public int titleId;
    public int subtitleId;
    public int iconId;
    public int coverId;

    public AdLayoutConfig(int layout) {
        this.layout = layout;
    }
}
