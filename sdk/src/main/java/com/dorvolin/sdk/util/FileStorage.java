/*
 * Reads, writes and deletes UTF-8 text files in the app's private files directory. writeFile and
 * readFile use openFileOutput and openFileInput, and deleteFile builds its path from getFilesDir.
 * Every failure is absorbed and reported as false, an empty string or nothing at all.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 读写文件
 */

public class FileStorage {

    /**
     * Returns true only after every byte has been written and flushed. Null or empty content or
     * name returns false without opening the file. MODE_PRIVATE replaces an existing file rather
     * than appending to it.
     */
    public static boolean writeFile(Context context, String fileName, String content) {
        if (content == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(content)) {
            return false;
        }

        boolean result = false;

        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(content.getBytes("utf-8"));
            fos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeStream(fos);
        }

        return result;
    }

    /**
     * Reads 512-byte chunks until read returns -1, so a 1200-byte file takes reads of 512, 512 and
     * 176. A missing file or any error returns "", the same result as an empty file.
     */
    public static String readFile(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }

        String content = "";
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            byte[] buffer = new byte[512];
            int len = 0;
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            while ((len = fis.read(buffer)) > -1) {
                result.write(buffer, 0, len);
            }
            content = result.toString("utf-8");
        } catch (Throwable e) {

        } finally {
            IoUtil.closeStream(fis);
        }

        return content;
    }

    public static void deleteFile(Context context, String filename) {
        LogUtil.e("clear content from app file called");
        String filesDir = context.getFilesDir().getAbsolutePath();
        String filePath = filesDir + File.separator + filename;
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File f = new File(filePath);
            if (f.exists()) {
                // The delete result is only logged and is not returned; a file that does not exist
                // is skipped.
                boolean delResult = f.delete();
                LogUtil.e("clear content from app file path = " + filePath + ", result :" + delResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
