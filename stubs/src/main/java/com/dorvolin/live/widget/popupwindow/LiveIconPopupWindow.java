// Stand-in for the live-room SDK's floating "live now" icon (a separate package, not served by any
// registry): keeps where it was shown and whether it is showing; draws nothing.
package com.dorvolin.live.widget.popupwindow;

import android.app.Activity;
import android.view.View;

public class LiveIconPopupWindow {

    public interface OnClickListener {
        void onClick();
    }

    /** The icon made last. */
    public static LiveIconPopupWindow last;

    public final Activity activity;
    private final OnClickListener listener;
    public double position;
    private boolean showing;

    public LiveIconPopupWindow(Activity activity, OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        last = this;
    }

    public void showAtLocation(View parent, double position) {
        this.position = position;
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        showing = false;
    }

    /** Test side: the user taps the icon. */
    public void performClick() {
        listener.onClick();
    }
}
