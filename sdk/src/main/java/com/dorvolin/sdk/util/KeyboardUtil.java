/*
 * Holds two separate UI helpers: one hides the soft keyboard for a view's window, and the other
 * saves a bitmap as a PNG into the shared Images collection through ContentResolver and then shows
 * a toast through ToastUtil, with text looked up through ResUtil.
 */
package com.dorvolin.sdk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.OutputStream;

public class KeyboardUtil {

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 图片存入系统相册（MediaStore），并提示结果
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The display name carries the current time in milliseconds, so repeated saves get
        // distinct names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "sswl_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists only from Android Q; on older versions the row is inserted without
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = context.getContentResolver();
        OutputStream outputStream = null;
        boolean saved = false;
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            outputStream = resolver.openOutputStream(uri);
            // saved stays false unless compress reports success, so any exception from insert,
            // openOutputStream or compress leads to the failure toast.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeStream(outputStream);
        }
        ToastUtil.show(context, ResUtil.getString(context, saved ? "com_dorvolin_save_image_success" : "com_dorvolin_save_image_fail"));
    }
}
