package callalert;

import android.view.ViewGroup;

/**
 * Stand-in for the ad network's full-screen alert ads. It loads none, so adController stays null;
 * foreground is what the alert screen tells it.
 */
public class AlertAdManager {
    public boolean foreground;
    public AdController adController;

    public interface AdController {
        void release();
    }

    public AlertAdManager(ViewGroup container) {
    }
}
