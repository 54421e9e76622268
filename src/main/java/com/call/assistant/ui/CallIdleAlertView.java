/*
 * Base for the post-call alert view: a subclass closes itself for one CloseType reason and reacts
 * each time the hosting activity resumes.
 */
package com.call.assistant.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that CallIdleAlertActivity shows after a call.
 */
public abstract class CallIdleAlertView extends FrameLayout {

    public enum CloseType {
        CLOSE, BACK, HOME, RECENTS, CALL_BACK, MESSAGE, MARK_AS_SPAM, BLOCK_CLOSE, MENU_CLOSE, CLICK_AD, TOUCH_OUTSIDE, ACTIVITY_DESTROY
    }

    public CallIdleAlertView(Context context) {
        super(context);
    }

    public abstract void close(CloseType type);

    public abstract void onActivityResume();
}
