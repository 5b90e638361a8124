// Stand-in for the request builder of a repackaged image loader (not served by any registry):
// G(url) / a(resId) pick the source, r(id) the placeholder, p(id) the error image, a(imageView)
// shows it, aU() only fetches into the memory cache. Fetches with HttpURLConnection on a small
// thread pool.
package com.dorvolin.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder {

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    // 最近用过的 20 张图
    private static final LruCache<String, Bitmap> sCache = new LruCache<>(20);

    private String url;
    private Integer resourceId;
    private int placeholderId;
    private int errorId;

    /** 图片地址 */
    public RequestBuilder G(String url) {
        this.url = url;
        return this;
    }

    /** 本地图片资源 */
    public RequestBuilder a(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    /** 加载中显示的图 */
    public RequestBuilder r(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    /** 加载失败显示的图 */
    public RequestBuilder p(int errorId) {
        this.errorId = errorId;
        return this;
    }

    /** 不要过渡动画：这里本来就没有动画 */
    public RequestBuilder aR() {
        return this;
    }

    /**
     * 显示到 ImageView：资源直接设置；地址先显示占位图，后台取到后在主线程设置，失败时显示错误图
     */
    public void a(final ImageView imageView) {
        if (resourceId != null) {
            imageView.setImageResource(resourceId);
            return;
        }
        if (placeholderId != 0) {
            imageView.setImageResource(placeholderId);
        }
        final String source = url;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(source);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (errorId != 0) {
                            imageView.setImageResource(errorId);
                        }
                    }
                });
            }
        });
    }

    /**
     * 只取图放进内存缓存，之后显示同一地址时不再下载
     */
    public void aU() {
        final String source = url;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(source);
            }
        });
    }

    private static Bitmap fetch(String source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        Bitmap cached = sCache.get(source);
        if (cached != null) {
            return cached;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            byte[] bytes = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                sCache.put(source, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
