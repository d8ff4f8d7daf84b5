/*
 * Gives the parameterized screen tests one Gallery value per photo gallery, plus helpers that
 * drive and inspect Robolectric screens. A Gallery turns its id into resource names, asset paths
 * and intents that start its index or content screen. galleries() wraps each Gallery in the
 * one-element array the parameterized runner passes to a test constructor. The other helpers run
 * the main looper, read asset bytes, and sample pixel (8, 8) from images so asset and screen
 * colours can be compared. They also find a grid cell or viewer page, drain started intents and
 * work a context menu.
 */
package com.jaldavex.ultraman.wallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the screen tests share: the four galleries and a few ways to look at a screen. */
final class TestSupport {

    private TestSupport() {
    }

    /** One gallery: its index and content screens and its asset folder. */
    static final class Gallery {
        /**
         * Prefix of every resource name this gallery looks up, and the name each parameterized run
         * shows through toString.
         */
        final String id;
        final String folder;
        final Class<? extends AndromoActivity> index;
        final Class<? extends AndromoActivity> content;

        Gallery(String id, String folder, Class<? extends AndromoActivity> index,
                Class<? extends AndromoActivity> content) {
            this.id = id;
            // Asset folder path under the id, with a trailing slash so a file name can be
            // appended; id X and folder gallery_0 give X/gallery_0/.
            this.folder = id + "/" + folder + "/";
            this.index = index;
            this.content = content;
        }

        /**
         * Looks up the string-array resource named id_kind at run time, so kind photo_files on
         * gallery X reads X_photo_files; a name with no resource gives identifier 0, and
         * getStringArray then throws Resources.NotFoundException.
         */
        String[] array(String kind) {
            Context context = RuntimeEnvironment.getApplication();
            return context.getResources().getStringArray(context.getResources()
                    .getIdentifier(id + "_" + kind, "array", context.getPackageName()));
        }

        /**
         * Asset path of the photo at a grid position: the folder plus that entry of the
         * photo_files array, so position is a zero-based index into that array.
         */
        String photoPath(int position) {
            return folder + array("photo_files")[position];
        }

        String title() {
            Context context = RuntimeEnvironment.getApplication();
            return context.getString(context.getResources()
                    .getIdentifier(id + "_activity_title", "string", context.getPackageName()));
        }

        /**
         * Builds the index screen and takes it through create, start, resume and visible, so its
         * grid is laid out before cell is used on it.
         */
        AndromoActivity startIndex() {
            return Robolectric.buildActivity(index).setup().get();
        }

        /**
         * Returns the controller rather than the activity so a caller can keep driving its
         * lifecycle.
         */
        ActivityController<? extends AndromoActivity> startContent(int position) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), content);
            // A negative position leaves out the index_position extra, so the screen starts as if
            // no position were passed.
            if (position >= 0) {
                intent.putExtra("index_position", position);
            }
            return Robolectric.buildActivity(content, intent).setup();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /**
     * Each array holds one Gallery, the shape the parameterized runner needs for a one-argument
     * test constructor.
     */
    static List<Object[]> galleries() {
        return Arrays.asList(
                new Object[]{new Gallery("Photogallery_1599528561_4a654db7a9", "gallery_0",
                        Photogallery_1599528561_4a654db7a9.class, Photogallery_1599528561_4a654db7a9_Content.class)},
                new Object[]{new Gallery("Photogallery_1599528562_87d62ee192", "gallery_1",
                        Photogallery_1599528562_87d62ee192.class, Photogallery_1599528562_87d62ee192_Content.class)},
                new Object[]{new Gallery("Photogallery_1599528564_d8deef2927", "gallery_2",
                        Photogallery_1599528564_d8deef2927.class, Photogallery_1599528564_d8deef2927_Content.class)},
                new Object[]{new Gallery("Photogallery_1599528565_46b7477e4e", "gallery_3",
                        Photogallery_1599528565_46b7477e4e.class, Photogallery_1599528565_46b7477e4e_Content.class)});
    }

    /** Runs the main looper until the condition holds, while the image loader works. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with 10 ms sleeps, so a condition that never holds fails after
        // roughly five seconds plus looper time.
        for (int i = 0; i < 500; i++) {
            // Idles before each check so work posted to the main looper from other threads has
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and closes it through try-with-resources,
     * even when a read throws.
     */
    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    static byte[] assetBytes(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /** The colour of the solid placeholder photo at the asset path. */
    static int assetColour(String path) throws IOException {
        // Samples pixel (8, 8), the same point that colour and the wallpaper check use, so the
        // values compare directly.
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(path)).getPixel(8, 8);
    }

    static int colour(ImageView view) {
        // Expects the view to hold a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(8, 8);
    }

    static View cell(AndromoActivity index, int position) {
        RecyclerView recycler = index.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws unless the cell is on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static PhotoViewerFragment page(AndromoActivity content, int position) {
        PhotoViewPager pager = content.findViewById(R.id.pager);
        // Asks the pager's own adapter for the item at the position, so the result is the page
        // fragment tied to that pager.
        return (PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** The last chooser that the activity started; the other started intents are dropped. */
    static Intent startedChooser(Activity activity) {
        // Keeps the first chooser found while draining every queued started intent, so later
        // checks see an empty queue; null when none was a chooser.
        Intent chooser = null;
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
             started = shadowOf(activity).getNextStartedActivity()) {
            if (Intent.ACTION_CHOOSER.equals(started.getAction()) && chooser == null) {
                chooser = started;
            }
        }
        return chooser;
    }

    /** Long-presses the view and picks an entry of the context menu that opens. */
    static void pickFromContextMenu(View view, int entry) {
        view.performLongClick();
        // Relies on the long press having shown its menu as the latest alert dialog, then idles so
        // the chosen action runs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
