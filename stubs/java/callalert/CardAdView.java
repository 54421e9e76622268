package callalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network's card ad: loading inflates the configured layout with placeholder
 * words; it reports itself shown once it is on screen, and clicked when its action is clicked.
 */
public class CardAdView extends FrameLayout {
    private final String adUnitId;
    private AdLayoutConfig config;
    private ExpressListener listener;
    private boolean shown;

    public interface ExpressListener {
        void onAdShown();

        void onAdClicked();
    }

    public interface LoadListener {
        void onAdLoaded(CardAdView ad);

        void onLoadFailed();
    }

    public CardAdView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setCustomLayout(AdLayoutConfig config) {
        this.config = config;
    }

    /**
     * The stand-in has one ad, so there is nothing to switch to.
     */
    public void setAutoSwitchAd(int seconds) {
    }

    public void setExpressAdViewListener(ExpressListener listener) {
        this.listener = listener;
    }

    public void load(LoadListener loadListener) {
        View card = LayoutInflater.from(getContext()).inflate(config.layout, this, false);
        ((TextView) card.findViewById(config.titleId)).setText(adUnitId);
        ((TextView) card.findViewById(config.subtitleId)).setText("Placeholder ad");
        ((TextView) card.findViewById(config.cornerId)).setText("AD");
        TextView action = card.findViewById(config.actionId);
        action.setText("Open");
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        addView(card);
        loadListener.onAdLoaded(this);
    }

    public void setGravity(int gravity) {
        ((LayoutParams) getChildAt(0).getLayoutParams()).gravity = gravity;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown && listener != null) {
            shown = true;
            listener.onAdShown();
        }
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
