/*
 * A slider check built in code: a full-size hint TextView under a 48dp thumb TextView, both inside
 * this FrameLayout. onTouchEvent starts a drag only when the press lands on the thumb and moves
 * the thumb with translationX clamped to the track. On release it either marks the widget verified
 * and hands a scene-prefixed random UUID to VerifyListener, or snaps the thumb back. reload resets
 * the state and must be called before another attempt after a success.
 */
package com.dorvolin.sdk.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvolin.sdk.util.DensityUtil;
import com.dorvolin.sdk.util.ResUtil;

import java.util.UUID;

/**
 * 滑动验证：按住左侧滑块拖到最右边即通过，通过时把本次验证的 token 交给 VerifyListener
 */
public class AWSCWidget extends FrameLayout {

    /**
     * 没拖到最右边就松手
     */
    public static final int ERROR_NOT_TO_END = 1;

    public interface VerifyListener {
        /**
         * @param scene 本次验证的 token（场景名加随机串）
         */
        void awscVerifySucc(String scene);

        void awscVerifyFail(int errorCode);
    }

    private TextView hintView;
    private TextView thumbView;
    private String scene;
    private VerifyListener verifyListener;
    /**
     * dragging is true only between a press on the thumb and its release; verified stays true
     * until reload.
     */
    private boolean dragging;
    private boolean verified;
    /**
     * This is the raw x of the press, so the translation equals the finger's movement since the
     * press.
     */
    private float downX;

    public AWSCWidget(Context context) {
        this(context, null);
    }

    public AWSCWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(ResUtil.getDrawableId(context, "com_dorvolin_slider_track"));
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_text_gray")));
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbView = new TextView(context);
        thumbView.setGravity(Gravity.CENTER);
        thumbView.setText(">>");
        thumbView.setTextColor(getResources().getColor(ResUtil.getColorId(context, "com_dorvolin_text_white")));
        thumbView.setBackgroundResource(ResUtil.getDrawableId(context, "com_dorvolin_slider_thumb"));
        addView(thumbView, new LayoutParams(DensityUtil.dip2px(context, 48), LayoutParams.MATCH_PARENT));
        reload();
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setVerifyListener(VerifyListener listener) {
        this.verifyListener = listener;
    }

    /**
     * 滑块回到最左边，重新验证
     */
    public void reload() {
        verified = false;
        dragging = false;
        thumbView.setTranslationX(0);
        hintView.setText(ResUtil.getString(getContext(), "com_dorvolin_slide_hint"));
    }

    private float getMaxTranslation() {
        // Before layout both widths are 0, so this is 0 and the release check below refuses
        // success.
        return getWidth() - thumbView.getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (verified) {
            // After a success touches are ignored, which keeps the thumb at the end and stops the
            // token from being issued twice.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 只有按在滑块上才开始拖动
                float thumbLeft = thumbView.getLeft() + thumbView.getTranslationX();
                // With the thumb at rest and 48dp equal to 144px, a press at x 100 is inside it; a
                // press at x 200 misses it, and the whole gesture is declined by returning false.
                dragging = event.getX() >= thumbLeft && event.getX() <= thumbLeft + thumbView.getWidth();
                downX = event.getX();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The value is clamped to 0..max: with a 300px track and a 144px thumb, a
                    // 200px move puts the thumb at 156.
                    thumbView.setTranslationX(Math.max(0, Math.min(event.getX() - downX, getMaxTranslation())));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (getMaxTranslation() > 0 && thumbView.getTranslationX() >= getMaxTranslation()) {
                    verified = true;
                    hintView.setText(ResUtil.getString(getContext(), "com_dorvolin_slide_success"));
                    if (verifyListener != null) {
                        // Scene "login" gives "login:" followed by a UUID; a null scene gives the
                        // UUID alone.
                        verifyListener.awscVerifySucc((scene == null ? "" : scene + ":") + UUID.randomUUID());
                    }
                } else {
                    // A tap without movement resets silently; only a real partial drag reports
                    // ERROR_NOT_TO_END.
                    boolean moved = thumbView.getTranslationX() > 0;
                    thumbView.setTranslationX(0);
                    if (moved && verifyListener != null) {
                        verifyListener.awscVerifyFail(ERROR_NOT_TO_END);
                    }
                }
                return true;
            default:
                return dragging;
        }
    }
}
