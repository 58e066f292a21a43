// Stand-in for Fresco's ImagePipeline under its obfuscated name (com.facebook.imagepipeline.e.g):
// decodes images from files, content and resource URIs at once and from http(s) on a worker
// thread, keeps them in a memory cache, prefetches and evicts.
package com.facebook.imagepipeline.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class g {
    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed(Throwable t);
    }

    private static g instance;
    private static Context appContext;

    private final LruCache<Uri, Bitmap> memoryCache = new LruCache<Uri, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(Uri key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService network = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "image-pipeline");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized g getInstance() {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    public static void setContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** prefetchToBitmapCache */
    public void c(ImageRequest request, Object callerContext) {
        // Local URIs are decoded right here on the calling thread and nothing is returned, unlike
        // Fresco's prefetchToBitmapCache, which works in the background and returns a DataSource.
        if (request != null && appContext != null) {
            load(appContext, request.getSourceUri(), request.getResizeOptions(), null);
        }
    }

    /** evictFromMemoryCache */
    public void a(Uri uri) {
        if (uri != null) {
            memoryCache.remove(uri);
        }
    }

    public void load(Context context, final Uri uri, final ResizeOptions resize, final Callback callback) {
        // A cache hit calls back at once on the caller's thread, and non-http URIs are decoded on
        // that thread too, where Fresco decodes off the main thread and posts results.
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            if (callback != null) {
                callback.onLoaded(cached);
            }
            return;
        }
        final Context ctx = context;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            network.execute(() -> {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = decode(ctx, uri, resize);
                } catch (Throwable t) {
                    error = t;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                mainHandler.post(() -> deliver(uri, result, failure, callback));
            });
            return;
        }
        Bitmap bitmap = null;
        Throwable error = null;
        try {
            bitmap = decode(ctx, uri, resize);
        } catch (Throwable t) {
            error = t;
        }
        deliver(uri, bitmap, error, callback);
    }

    private void deliver(Uri uri, Bitmap bitmap, Throwable error, Callback callback) {
        if (bitmap != null) {
            memoryCache.put(uri, bitmap);
        }
        if (callback == null) {
            return;
        }
        if (bitmap != null) {
            callback.onLoaded(bitmap);
        } else {
            callback.onFailed(error != null ? error : new IOException("cannot decode " + uri));
        }
    }

    private static Bitmap decode(Context context, Uri uri, ResizeOptions resize) throws IOException {
        Bitmap bitmap = decodeFull(context, uri);
        if (bitmap != null && resize != null && resize.width > 0 && resize.height > 0
                && (bitmap.getWidth() > resize.width || bitmap.getHeight() > resize.height)) {
            float scale = Math.min(resize.width / (float) bitmap.getWidth(), resize.height / (float) bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    private static Bitmap decodeFull(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (scheme == null || "file".equals(scheme)) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
        if ("res".equals(scheme)) {
            int id = Integer.parseInt(uri.getLastPathSegment());
            return BitmapFactory.decodeResource(context.getResources(), id, options);
        }
        if ("asset".equals(scheme)) {
            try (InputStream in = context.getAssets().open(uri.getPath().substring(1))) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                connection.disconnect();
            }
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        }
    }
}
