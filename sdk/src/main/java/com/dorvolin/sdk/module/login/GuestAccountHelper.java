/*
 * Keeps a guest account in a four-line text file (name, password, user id, save time) and can
 * carry it inside an APK's zip comment. saveGuestAccount writes the file. recordApk copies the
 * file's content, after APK_MARK, into the comment after a downloaded APK's end record.
 * getGuestAccount reads the file and falls back to the comment in the running app's own package.
 * findEndRecord locates the end record for both the reader and the writer, and hasSigningBlock
 * stops the writer when an APK Signing Block is present.
 */
package com.dorvolin.sdk.module.login;

import android.app.Application;
import android.text.TextUtils;

import com.dorvolin.sdk.util.FileStorage;
import com.dorvolin.sdk.util.IoUtil;
import com.dorvolin.sdk.util.LogUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * 游客账号的保留：快速注册得到的游客账号存进应用目录的文件；下载其他游戏的安装包时写进安装包的 zip 注释（带 v2 签名的安装包不写），
 * 新游戏装好后从自己的安装包里读回，用同一个游客账号登录
 */
public class GuestAccountHelper {

    private static final String FILE_NAME = "com_dorvolin_guest_account";
    // 安装包注释里游客账号的开头
    private static final String APK_MARK = "com_dorvolin_guest_account\n";
    // zip 结尾记录（End of central directory）的签名和不含注释的长度
    private static final int END_RECORD_SIGNATURE = 0x504B0506;
    private static final int END_RECORD_LENGTH = 22;

    private static volatile GuestAccountHelper instance;

    private GuestAccountHelper() {
    }

    public static GuestAccountHelper getInstance() {
        if (instance == null) {
            synchronized (GuestAccountHelper.class) {
                if (instance == null) {
                    instance = new GuestAccountHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 保存游客账号：账号、密码、用户 id、保存时间，一行一个
     */
    public void saveGuestAccount(Application app, String userName, String password, String userId) {
        // A name or password containing a newline produces more than four fields, and
        // getGuestAccount then returns null.
        FileStorage.writeFile(app, FILE_NAME, userName + "\n" + password + "\n" + userId + "\n" + System.currentTimeMillis());
    }

    /**
     * 本机的游客账号 [账号, 密码, 用户 id, 保存时间]：先读应用目录的文件，没有时读本游戏安装包里记录的；都没有时为 null
     */
    public String[] getGuestAccount(Application app) {
        String content = FileStorage.readFile(app, FILE_NAME);
        if (TextUtils.isEmpty(content)) {
            // getPackageCodePath is the APK the app is running from, so this reads any comment
            // that recordApk wrote into it before installation.
            String comment = readApkComment(app.getPackageCodePath());
            if (comment != null && comment.startsWith(APK_MARK)) {
                content = comment.substring(APK_MARK.length());
            }
        }
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // A limit of -1 keeps trailing empty fields, so "u\np\nid\n" gives four fields with the
        // last one empty. "u\np\nid\nt" gives [u, p, id, t], and three or five fields give null.
        String[] fields = content.split("\n", -1);
        return fields.length == 4 ? fields : null;
    }

    /**
     * 把本机的游客账号记进下载好的安装包
     */
    public void recordApk(Application app, String apkPath) {
        String content = FileStorage.readFile(app, FILE_NAME);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apkPath, "rw");
            long endRecord = findEndRecord(file);
            if (endRecord < 0) {
                LogUtil.e("不是 zip 文件：" + apkPath);
                return;
            }
            if (hasSigningBlock(file, endRecord)) {
                // v2 及以上的签名覆盖 zip 结尾记录，改注释会使安装包无法安装
                LogUtil.e("安装包带 v2 签名，不记录游客账号：" + apkPath);
                return;
            }
            byte[] comment = (APK_MARK + content).getBytes(StandardCharsets.UTF_8);
            // Truncating to the end of the 22-byte record removes any old comment, so a previously
            // recorded account is replaced. The seek then lands on the 2-byte comment length
            // field.
            file.setLength(endRecord + END_RECORD_LENGTH);
            file.seek(endRecord + END_RECORD_LENGTH - 2);
            // zip stores the length low byte first. For example, a 300-byte comment is written as
            // 0x2C and then 0x01.
            file.write(comment.length & 0xFF);
            file.write((comment.length >> 8) & 0xFF);
            file.write(comment);
        } catch (IOException e) {
            LogUtil.e("记录游客账号到安装包失败：" + e.getMessage());
        } finally {
            IoUtil.closeStream(file);
        }
    }

    private String readApkComment(String apkPath) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apkPath, "r");
            long endRecord = findEndRecord(file);
            if (endRecord < 0) {
                return null;
            }
            // Everything after the fixed 22 bytes is the comment; findEndRecord has already
            // checked that its declared length reaches the end of the file.
            byte[] comment = new byte[(int) (file.length() - endRecord - END_RECORD_LENGTH)];
            file.seek(endRecord + END_RECORD_LENGTH);
            file.readFully(comment);
            return new String(comment, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable APK gives null, which getGuestAccount treats as having no
            // account.
            return null;
        } finally {
            IoUtil.closeStream(file);
        }
    }

    /**
     * 中央目录前是否有 APK 签名块（"APK Sig Block 42"）
     */
    private boolean hasSigningBlock(RandomAccessFile file, long endRecord) throws IOException {
        // Offset 16 of the end record holds the central directory's start offset as 4
        // little-endian bytes, assembled low byte first. The long cast on the top byte keeps
        // values at or above 2^31 positive.
        file.seek(endRecord + 16);
        long centralDirectory = (file.read() | (file.read() << 8) | (file.read() << 16) | ((long) file.read() << 24));
        // The 16-byte magic ends exactly where the central directory starts, and a start before
        // byte 16 leaves no room for it.
        if (centralDirectory < 16) {
            return false;
        }
        byte[] magic = new byte[16];
        file.seek(centralDirectory - 16);
        file.readFully(magic);
        return "APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII));
    }

    /**
     * zip 结尾记录的位置：从文件尾往前找签名，且记录里的注释长度正好到文件尾；找不到时为 -1
     */
    private long findEndRecord(RandomAccessFile file) throws IOException {
        long length = file.length();
        // Scans backwards from the last position where a 22-byte record fits, going at most 0xFFFF
        // bytes further (the largest comment size) and never below 0. A file shorter than 22 bytes
        // skips the loop and returns -1.
        for (long pos = length - END_RECORD_LENGTH; pos >= 0 && pos >= length - END_RECORD_LENGTH - 0xFFFF; pos--) {
            file.seek(pos);
            // readInt is big-endian, so the constant lists the signature bytes in file order.
            if (file.readInt() != END_RECORD_SIGNATURE) {
                continue;
            }
            file.seek(pos + END_RECORD_LENGTH - 2);
            int commentLength = file.read() | (file.read() << 8);
            // This rejects signature bytes that only appear inside a comment. For example, in a
            // 100-byte file, a record at 50 is accepted only if its comment length is 28.
            if (pos + END_RECORD_LENGTH + commentLength == length) {
                return pos;
            }
        }
        return -1;
    }
}
