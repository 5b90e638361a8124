/*
 * Computes MD5 digests of bytes, streams or files and renders them through hex as 32 lowercase hex
 * characters; every path turns an exception into an empty string.
 */
package com.dorvolin.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5，小写十六进制；读取失败时返回空串
 */
public class Md5Util {

    public static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The stream is always closed here in finally, even on success, so callers hand over ownership
     * of it.
     */
    public static String md5(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            IoUtil.closeStream(in);
        }
    }

    public static String fromStream(InputStream in) {
        return md5(in);
    }

    public static String fromFile(File file) {
        try {
            // A missing or unreadable file fails while it is opened and also yields an empty
            // string.
            return md5(new FileInputStream(file));
        } catch (Exception e) {
            return "";
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0-255 before formatting, so -1 becomes
            // "ff" rather than a sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
