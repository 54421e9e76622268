package callalert;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Solid rounded rectangles, with a pressed state where asked.
 */
public final class ShapeDrawables {

    /**
     * When pressable, the pressed state is the same colour darkened by a fifth.
     */
    public static Drawable create(int color, float radius, boolean pressable) {
        if (!pressable) {
            return rect(color, radius, true, true);
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8F;
        return createWithPressedColor(color, Color.HSVToColor(Color.alpha(color), hsv), radius, true, true);
    }

    /**
     * roundTop and roundBottom choose which corners take the radius.
     */
    public static Drawable createWithPressedColor(int color, int pressedColor, float radius, boolean roundTop, boolean roundBottom) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, rect(pressedColor, radius, roundTop, roundBottom));
        states.addState(new int[]{}, rect(color, radius, roundTop, roundBottom));
        return states;
    }

    private static GradientDrawable rect(int color, float radius, boolean roundTop, boolean roundBottom) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        float top = roundTop ? radius : 0F;
        float bottom = roundBottom ? radius : 0F;
        shape.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        return shape;
    }
}
