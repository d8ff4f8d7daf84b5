package com.jaldavex.ultraman.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one image loader: decodes photo assets off the main thread and keeps them in a memory
 * cache.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Sized in bytes: an eighth of what the VM may use.
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached image of the asset at once. Otherwise it returns null, decodes the asset
     * on a worker thread and hands the image to the callback on the main thread. Every view gets a
     * drawable of its own over the shared bitmap.
     */
    public BitmapDrawable loadThumbnail(final String path, final ImageLoadCallback callback) {
        Bitmap cached = cache.get(path);
        if (cached != null) {
            return new BitmapDrawable(context.getResources(), cached);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                if (bitmap != null) {
                    cache.put(path, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageLoaded(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    });
                }
            }
        });
        return null;
    }

    private Bitmap decode(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
