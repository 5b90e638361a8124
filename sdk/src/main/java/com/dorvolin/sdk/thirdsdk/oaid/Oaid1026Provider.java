/*
 * Keeps MdidOaidProvider's lookup as inherited and replaces only init with an empty body, so
 * nothing runs at initialization.
 */
package com.dorvolin.sdk.thirdsdk.oaid;

import android.content.Context;

/**
 * oaid sdk 1.0.26（配置 sswlOaid1026）：取法与 1.0.13 相同，只是不需要先加载 JLibrary
 */
public class Oaid1026Provider extends MdidOaidProvider {

    @Override
    public void init(Context context) {
    }
}
