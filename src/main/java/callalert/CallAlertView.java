/*
 * Full-screen alert view for a ringing call. The constructor inflates the layout and shows the
 * number. It looks up the theme index selected for that number and loads the first ThemeItem with
 * a matching id into the image view. Accept and Reject call whatever callback CallAlertManager
 * holds at click time. show adds the view as an overlay window that can appear over the lock
 * screen, and hide removes it, so each show needs a matching hide.
 */
package callalert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.call.assistant.R;

/**
 * The screen flash: the selected theme's image, the number, and Accept / Reject, in a window over
 * other apps.
 */
@SuppressLint("ViewConstructor")
public class CallAlertView extends FrameLayout {

    public interface Callback {
        void onAccept();

        void onReject();
    }

    public CallAlertView(Context context, String number) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.acb_screen_flash_view, this);
        ((TextView) findViewById(R.id.flash_number)).setText(number);
        int index = ScreenFlashManager.getInstance().getHost().getSelectorPrefs().getSelectorIndex(number);
        // If no theme's id equals the index, no image is loaded and the image view keeps what the
        // layout gives it.
        for (ThemeItem theme : ThemeItem.loadAll()) {
            if (theme.id == index) {
                ScreenFlashManager.getInstance().getImageLoader().loadImage(theme, theme.res, theme.icon, findViewById(R.id.flash_theme_image));
                break;
            }
        }
        // The callback is read at click time: once the call is torn down it is gone.
        findViewById(R.id.flash_accept).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback callback = CallAlertManager.getInstance().callback;
                if (callback != null) {
                    callback.onAccept();
                }
            }
        });
        findViewById(R.id.flash_reject).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback callback = CallAlertManager.getInstance().callback;
                if (callback != null) {
                    callback.onReject();
                }
            }
        });
    }

    public void show() {
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O (API 26) on; older releases
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // Adding the same view twice makes WindowManager throw, so show is called once per
        // instance until hide.
        windowManager().addView(this, params);
    }

    public void hide() {
        windowManager().removeView(this);
    }

    private WindowManager windowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
