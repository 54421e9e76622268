/*
 * Focusable, wrap-content popup that drops below an anchor. Touches outside its window go to
 * onOutsideClick when it is set; otherwise the popup's default outside handling applies.
 * animationStyle is applied at each show.
 */
package callalert;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A small menu shown under its anchor. A touch outside it goes to onOutsideClick.
 */
public class MenuPopup extends PopupWindow {
    public int animationStyle;
    public View.OnClickListener onOutsideClick;

    public MenuPopup(Activity activity) {
        super(activity);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes the outside touch, so the default dismiss is skipped and
                // onOutsideClick decides; returning false keeps the default handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && onOutsideClick != null) {
                    onOutsideClick.onClick(view);
                    return true;
                }
                return false;
            }
        });
    }

    public void show(View anchor, int offsetX, int offsetY) {
        // Set just before showing, so a change to animationStyle after construction still applies.
        setAnimationStyle(animationStyle);
        showAsDropDown(anchor, offsetX, offsetY);
    }
}
