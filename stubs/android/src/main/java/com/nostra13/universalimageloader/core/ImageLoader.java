// Stand-in for Universal Image Loader (com.nostra13.universalimageloader), written from the app's calls.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows pictures from URLs in ImageViews. Needs no set-up. displayImage is called on the main
 * thread: a picture in the memory cache (key: URL + cache suffix) is set at once; otherwise it is
 * downloaded on a worker thread, decoded, cut to the mask if the options have one, cached if the
 * options say so, and then set on the main thread (posted to the main Looper). When the same view
 * is given another picture before this one arrives, this one is dropped (onLoadingCancelled).
 */
public class ImageLoader {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor;
    /** The latest request of each view; used on the main thread only. */
    private final Map<ImageView, Object> viewRequests = new WeakHashMap<ImageView, Object>();

    public static synchronized ImageLoader getInstance() {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    private ImageLoader() {
        int cacheBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ImageLoader");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, null);
    }

    public void displayImage(final String uri, final ImageView imageView, final DisplayImageOptions options,
                             final ImageLoadingListener listener) {
        // Options must not be null here, since getCacheSuffix would throw, whereas UIL falls back
        // to its configured default options.
        final String key = uri + options.getCacheSuffix();
        final Object request = new Object();
        viewRequests.put(imageView, request);
        if (listener != null)
            listener.onLoadingStarted(uri, imageView);

        Bitmap cached = options.isCacheInMemory() ? memoryCache.get(key) : null;
        if (cached != null) {
            viewRequests.remove(imageView);
            imageView.setImageBitmap(cached);
            if (listener != null)
                listener.onLoadingComplete(uri, imageView, cached);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                FailReason failReason = null;
                try {
                    // A null or empty URI is just a failed download here (new URL throws, giving
                    // IO_ERROR), whereas UIL treats it as an empty URI and completes with a null
                    // bitmap.
                    bitmap = download(uri);
                    if (bitmap == null)
                        failReason = new FailReason(FailReason.FailType.DECODING_ERROR, null);
                    else if (options.getMask() != null)
                        bitmap = applyMask(bitmap, options.getMask());
                } catch (IOException e) {
                    failReason = new FailReason(FailReason.FailType.IO_ERROR, e);
                } catch (OutOfMemoryError e) {
                    failReason = new FailReason(FailReason.FailType.OUT_OF_MEMORY, e);
                } catch (RuntimeException e) {
                    failReason = new FailReason(FailReason.FailType.UNKNOWN, e);
                }
                if (bitmap != null && options.isCacheInMemory())
                    memoryCache.put(key, bitmap);
                deliver(uri, imageView, listener, request, bitmap, failReason);
            }
        });
    }

    private void deliver(final String uri, final ImageView imageView, final ImageLoadingListener listener,
                         final Object request, final Bitmap bitmap, final FailReason failReason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (viewRequests.get(imageView) != request) {
                    if (listener != null)
                        listener.onLoadingCancelled(uri, imageView);
                    return;
                }
                viewRequests.remove(imageView);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    if (listener != null)
                        listener.onLoadingComplete(uri, imageView, bitmap);
                } else if (listener != null) {
                    listener.onLoadingFailed(uri, imageView, failReason);
                }
            }
        });
    }

    private static Bitmap download(String uri) throws IOException {
        URLConnection connection = new URL(uri).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try (InputStream in = connection.getInputStream()) {
            // Decodes at full size with no sampling, unlike UIL, which scales down to the view's
            // size and keys its cache by that size.
            return BitmapFactory.decodeStream(in);
        } finally {
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        }
    }

    /**
     * Scales the picture to cover the mask, centred, and keeps it only where the mask is opaque.
     */
    private static Bitmap applyMask(Bitmap picture, Bitmap mask) {
        int width = mask.getWidth();
        int height = mask.getHeight();
        float scale = Math.max((float) width / picture.getWidth(), (float) height / picture.getHeight());
        float scaledWidth = picture.getWidth() * scale;
        float scaledHeight = picture.getHeight() * scale;

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(picture, null, new RectF((width - scaledWidth) / 2, (height - scaledHeight) / 2,
                (width + scaledWidth) / 2, (height + scaledHeight) / 2), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }
}
