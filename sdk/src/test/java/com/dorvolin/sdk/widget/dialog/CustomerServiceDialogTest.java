/*
 * Tests CustomerServiceDialog end to end with a local HttpServer that serves a 2x2 PNG as the QR
 * image. The dialog loads the image into iv_qrcode, btn_save writes it through MediaStore, and
 * iv_back closes the dialog. The server binds port 0 so the system picks a free port, which is
 * read back to build the URL; stopImages stops the server after the test.
 */
package com.dorvolin.sdk.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.testing.SdkTestCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

public class CustomerServiceDialogTest extends SdkTestCase {

    private HttpServer images;

    @After
    public void stopImages() {
        images.stop(0);
    }

    @Test
    public void showsQrCodeSavesItAndBackCloses() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(new int[]{Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK}, 2, 2,
                Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/qr.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomerServiceDialog dialog = new CustomerServiceDialog(activity,
                "http://127.0.0.1:" + images.getAddress().getPort() + "/qr.png");
        dialog.show();
        ImageView qr = dialog.findViewById(ResUtil.getId(activity, "iv_qrcode"));
        // Save is clicked once before the image has arrived; the wait then checks that the image
        // still loads.
        dialog.findViewById(ResUtil.getId(activity, "btn_save")).performClick();
        waitFor("qr code", () -> qr.getDrawable() instanceof BitmapDrawable);

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // ShadowContentResolver gives the first insert id 1, so registering this Uri routes the
        // written PNG bytes into saved.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        dialog.findViewById(ResUtil.getId(activity, "btn_save")).performClick();
        idle();
        // get(0) is the insert made by the second click, once the bitmap was loaded.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(saved.size() > 0);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(ResUtil.getId(activity, "iv_back")).performClick();
        // idle lets the dismissal run before isShowing is checked.
        idle();
        assertFalse(dialog.isShowing());
    }
}
