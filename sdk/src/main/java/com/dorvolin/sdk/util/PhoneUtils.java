/*
 * Checks phone numbers, account names and passwords against fixed regular expressions; each check
 * requires a non-empty value that matches in full.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 手机号、账号、密码的本地校验（提示由调用方弹出）
 */
public class PhoneUtils {

    /**
     * 11 位大陆手机号，1 开头，第二位 3-9
     */
    public static boolean isValidPhone(Context context, String phone) {
        // For example, 13812345678 passes, while 12812345678 fails on its second digit and a
        // 12-digit number fails on length.
        return !TextUtils.isEmpty(phone) && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 4-20 位字母、数字或下划线
     */
    public static boolean isValidAccount(Context context, String account) {
        return !TextUtils.isEmpty(account) && account.matches("[A-Za-z0-9_]{4,20}");
    }

    /**
     * 6-20 位可见 ASCII 字符，不含空格
     */
    public static boolean isValidPassword(Context context, String password) {
        return !TextUtils.isEmpty(password) && password.matches("[\\x21-\\x7E]{6,20}");
    }
}
