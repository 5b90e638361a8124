/*
 * Builds a notice from a layout looked up by name that a touch outside cannot dismiss. It picks
 * one of four string resources by whether the curfew applies and whether any whole minute remains,
 * and it closes on the confirm button.
 */
package com.dorvolin.sdk.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.ResUtil;

/**
 * 防沉迷提示：剩余可玩的分钟数，或已到时长上限 / 22:00 宵禁
 */
public class AntiAddictionDialog extends Dialog {

    public AntiAddictionDialog(Activity activity, String uid, boolean reachesCurfew, float remainingMinutes) {
        super(activity, ResUtil.getStyle(activity, "com_dorvolin_dim_enable_dialog_style"));
        setContentView(ResUtil.getLayout(activity, "com_dorvolin_dialog_anti_addiction"));
        TextView contentText = findViewById(ResUtil.getId(activity, "tv_content"));
        Button confirmButton = findViewById(ResUtil.getId(activity, "btn_confirm"));

        // Rounding sends 0.4 to 0, which shows the reached message, and 4.6 to 5, which is
        // formatted into the time-left text.
        int minutes = Math.round(remainingMinutes);
        String content;
        if (minutes <= 0) {
            content = ResUtil.getString(activity, reachesCurfew ? "com_dorvolin_anti_addiction_curfew_reached"
                    : "com_dorvolin_anti_addiction_limit_reached");
        } else {
            content = String.format(ResUtil.getString(activity, reachesCurfew ? "com_dorvolin_anti_addiction_curfew_left"
                    : "com_dorvolin_anti_addiction_time_left"), minutes);
        }
        // The chosen text is logged together with the uid under the tag playTime.
        LogUtil.info("playTime", "uid = " + uid + ", " + content);
        contentText.setText(content);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
    }
}
