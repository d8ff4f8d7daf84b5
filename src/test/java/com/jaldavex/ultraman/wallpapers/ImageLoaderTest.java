/*
 * Checks ImageLoadCallback and ImageLoader: a callback leaves alone a view whose tag now names
 * another path, and a second load of a path returns at once with the same cached bitmap that the
 * first load produced.
 */
package com.jaldavex.ultraman.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void callbackLeavesAViewRetaggedForAnotherPath() {
        ImageView view = new ImageView(context);
        view.setTag("gallery/b.jpg");
        new ImageLoadCallback(view, "gallery/a.jpg").onImageLoaded(
                new BitmapDrawable(context.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertNull(view.getDrawable());
        assertEquals("gallery/b.jpg", view.getTag());
    }

    @Test
    public void aLoadedImageComesFromTheCacheAtOnce() throws Exception {
        String path = "Photogallery_1599528564_d8deef2927/gallery_2/indigo.jpg";
        final ImageView view = new ImageView(context);
        view.setTag(path);
        ImageLoader loader = ImageLoader.getInstance(context);
        BitmapDrawable first = loader.loadThumbnail(path, new ImageLoadCallback(view, path));
        // The loader is a process-wide singleton and may already hold this image from an earlier
        // test, so the first call can hit the cache; on a miss the test waits for the callback to
        // set the drawable.
        if (first == null) {
            TestSupport.idleUntil(() -> view.getDrawable() != null);
            first = (BitmapDrawable) view.getDrawable();
        }
        // assertSame compares the bitmaps, not the drawables, because every call wraps the shared
        // bitmap in a new drawable.
        assertSame(first.getBitmap(),
                loader.loadThumbnail(path, new ImageLoadCallback(new ImageView(context), path)).getBitmap());
        assertEquals(TestSupport.assetColour(path), first.getBitmap().getPixel(8, 8));
    }
}
