/*
 * Runs once for each gallery and checks sharing: from an index cell's context menu, and from a
 * content screen's menu or photo context menu, the screen must start a chooser titled share_using
 * that wraps an ACTION_SEND whose stream URI reads back the exact bytes of the photo asset. A
 * content share that cannot write its copy into the files folder must start nothing.
 */
package com.jaldavex.ultraman.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShareTest {
    private final TestSupport.Gallery gallery;

    public ShareTest(TestSupport.Gallery gallery) {
        this.gallery = gallery;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return TestSupport.galleries();
    }

    /**
     * FileProvider keeps the files folder of the first test in a static cache, while Robolectric
     * gives every test a folder of its own.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map of FileProvider, so it is reached by reflection, and
        // get(null) reads the static field.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The ACTION_SEND that the share chooser started by the screen carries. */
    private static Intent shared(Activity activity) {
        Intent chooser = TestSupport.startedChooser(activity);
        assertEquals(activity.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private void assertStreamIsPhoto(Activity activity, Intent send, int position) throws Exception {
        // Opening the stream through the activity's ContentResolver makes the URI's own provider
        // serve it, so the test compares what a receiving app would read.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(TestSupport.assetBytes(gallery.photoPath(position)),
                TestSupport.read(activity.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void indexShareServesThePhoto() throws Exception {
        AndromoActivity index = gallery.startIndex();
        // Entry 1 of the context menu is share, the order that ContentScreenTest checks.
        TestSupport.pickFromContextMenu(TestSupport.cell(index, 2), 1);
        Intent send = shared(index);
        assertEquals("image/jpeg", send.getType());
        assertStreamIsPhoto(index, send, 2);
    }

    @Test
    public void contentShareServesTheCurrentPhoto() throws Exception {
        AndromoActivity content = gallery.startContent(1).get();
        shadowOf(content).clickMenuItem(R.id.share);
        Intent send = shared(content);
        // The receiving app needs this read grant to open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertStreamIsPhoto(content, send, 1);

        TestSupport.pickFromContextMenu(TestSupport.page(content, 1).getView().findViewById(R.id.photo), 1);
        assertStreamIsPhoto(content, shared(content), 1);
    }

    @Test
    public void contentShareThatCannotCopyStartsNothing() throws Exception {
        AndromoActivity content = gallery.startContent(1).get();
        // A plain file where the files folder should be: the share copy cannot be written.
        File files = content.getFilesDir();
        // delete only succeeds on an empty folder; asserting both results makes sure the setup
        // really took effect.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(content).clickMenuItem(R.id.share);
        // startedChooser gives null when no chooser was started, so this asserts that nothing was
        // shared.
        assertNull(TestSupport.startedChooser(content));
    }
}
