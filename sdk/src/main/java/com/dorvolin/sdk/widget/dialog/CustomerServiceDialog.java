/*
 * Shows a fixed-size dimmed dialog with a QR code image fetched from the URL given at
 * construction, a back control that dismisses it, and a button that saves the image currently
 * displayed. initViews inflates the layout, sizes the window and starts the image load.
 * bindListeners then wires clicks on the views that initViews looked up, so it depends on
 * initViews having run first.
 */
package com.dorvolin.sdk.widget.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvolin.sdk.util.DensityUtil;
import com.dorvolin.sdk.util.KeyboardUtil;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.ResUtil;

public class CustomerServiceDialog extends BaseDialog {

    private String qrcodeUrl;
    private Button saveButton;
    private ImageView backButton;
    private ImageView qrcodeImage;

    public CustomerServiceDialog(Activity activity, String qrcodeUrl) {
        super(activity, ResUtil.getStyle(activity, "com_dorvolin_dim_enable_dialog_style"));
        this.qrcodeUrl = qrcodeUrl;
    }

    @Override
    protected void initViews() {
        View contentView = LayoutInflater.from(mActivity).inflate(ResUtil.getLayout(mActivity, "com_dorvolin_dialog_wechat_cs_qrcode"), null);
        getWindow().setContentView(contentView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window size is given in dp and converted for the device density, so 335 dp becomes
        // 670 px at density 2.0. The layout's own measured size is not used.
        params.width = DensityUtil.dpToPx(mActivity, 335);
        params.height = DensityUtil.dpToPx(mActivity, 258);
        getWindow().setAttributes(params);
        getWindow().setDimAmount(0.5f);

        backButton = contentView.findViewById(ResUtil.getId(mActivity, "iv_back"));
        qrcodeImage = contentView.findViewById(ResUtil.getId(mActivity, "iv_qrcode"));
        saveButton = contentView.findViewById(ResUtil.getId(mActivity, "btn_save"));
        LogUtil.debug("微信客服二维码url：" + qrcodeUrl);
        com.dorvolin.glide.l.Z(getContext()).G(qrcodeUrl).aR().a(qrcodeImage);
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving uses whatever drawable the image view holds at click time. Until the load
                // has set one, getDrawable returns null and the click does nothing.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) qrcodeImage.getDrawable();
                if (bitmapDrawable == null) {
                    return;
                }
                Bitmap bitmap = bitmapDrawable.getBitmap();
                KeyboardUtil.saveBitmap(saveButton.getContext(), bitmap);
            }
        });
    }
}
