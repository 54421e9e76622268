/*
 * Holds the fixed parts of the after-call alert: a logging view listener, an ad placement with the
 * abstract base's default behaviour, and a factory that builds CallFinishedView instances for the
 * given activity and call data.
 */
package callalert;

import android.app.Activity;

import com.call.assistant.ui.CallIdleAlertView;

/**
 * What the after-call alert shows and reports to: a LoggingViewListener, the remote-config ad
 * placement and a factory of CallFinishedView.
 */
public class CallAssistantConfig {
    private final CallFinishedView.ViewListener viewListener = new CallFinishedView.LoggingViewListener();
    private final CallFinishedView.AdPlacement adPlacement = new CallFinishedView.AbstractAdPlacement() {
    };
    private final ViewFactory viewFactory = new ViewFactory() {
        @Override
        public CallIdleAlertView createView(Activity activity, CallIdleAlertActivity.CallData callData) {
            return new CallFinishedView(activity, callData);
        }
    };

    /**
     * Builds the alert view for one ended call, given the activity that hosts it.
     */
    public interface ViewFactory {
        CallIdleAlertView createView(Activity activity, CallIdleAlertActivity.CallData callData);
    }

    public CallFinishedView.ViewListener getViewListener() {
        return viewListener;
    }

    public CallFinishedView.AdPlacement getAdPlacement() {
        return adPlacement;
    }

    public ViewFactory getViewFactory() {
        return viewFactory;
    }
}
