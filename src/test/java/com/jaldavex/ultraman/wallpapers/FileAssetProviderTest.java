/*
 * Goes through the app's ContentResolver to the FileAssetProvider authority and checks that a jpg
 * asset path is typed image/jpeg and that a path with no asset behind it raises
 * FileNotFoundException.
 */
package com.jaldavex.ultraman.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String BASE = "content://com.jaldavex.ultraman.wallpapers.provider.FileAssetProvider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void givesThePhotoTypeAndRefusesAMissingAsset() throws Exception {
        // The type is worked out from the file name alone, so this check passes whether or not the
        // asset opens.
        assertEquals("image/jpeg", resolver.getType(Uri.parse(BASE + "Photogallery_1599528562_87d62ee192/gallery_1/teal.jpg")));
        try {
            resolver.openInputStream(Uri.parse(BASE + "Photogallery_1599528562_87d62ee192/gallery_1/missing.jpg"));
            fail("a missing asset was served");
        } catch (FileNotFoundException expected) {
            // The receiving app is told that there is no such file.
        }
    }
}
