// Stand-in for a repackaged image loader (not served by any registry; names kept as the callers
// use them): l.a / l.c / l.Z(context) start a request (the context is not needed here). Loads an
// image URL's bytes off the main thread, keeps the decoded bitmaps in memory and sets them on the
// main thread.
package com.dorvolin.glide;

import android.content.Context;

public class l {

    public static RequestBuilder a(Context context) {
        return new RequestBuilder();
    }

    public static RequestBuilder c(Context context) {
        return new RequestBuilder();
    }

    public static RequestBuilder Z(Context context) {
        return new RequestBuilder();
    }
}
