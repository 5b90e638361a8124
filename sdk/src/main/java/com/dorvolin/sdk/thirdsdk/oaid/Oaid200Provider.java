/*
 * Keeps MdidOaidProvider's lookup as inherited and replaces only init with an empty body, so
 * nothing runs at initialization.
 */
package com.dorvolin.sdk.thirdsdk.oaid;

import android.content.Context;

/**
 * oaid sdk 2.0.0（配置 sswlOaid200）：取法与 1.0.13 相同，只是不需要先加载 JLibrary
 */
public class Oaid200Provider extends MdidOaidProvider {

    @Override
    public void init(Context context) {
    }
}
