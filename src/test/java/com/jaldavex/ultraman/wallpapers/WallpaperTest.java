/*
 * Checks, for each of the four galleries, how a photo is set as the wallpaper from the index
 * grid's context menu and from the content screen's menu item or photo long-press. Without storage
 * permission a screen only requests it with code 2; when a rationale is wanted it first shows a
 * dialog whose cancel button does nothing. Once permission is granted, the photo is copied into a
 * Pictures subfolder, registered with MediaStore and offered through a set-as chooser. When no app
 * can take it, the wallpaper is set straight from the asset and one toast follows. A wallpaper
 * change that no screen asked for shows no toast.
 */
package com.jaldavex.ultraman.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The one permission the set-as-wallpaper flow asks for.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final TestSupport.Gallery gallery;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the copies are expected in; it must not exist until permission is granted.
     */
    private final File folder = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ultraman Wallpaper HD");

    /**
     * Called once per array from galleries(), so each test runs once per gallery.
     */
    public WallpaperTest(TestSupport.Gallery gallery) {
        this.gallery = gallery;
    }

    /**
     * The name pattern puts the Gallery's id in each run's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return TestSupport.galleries();
    }

    /**
     * The photo view of one viewer page; the page's view must already exist.
     */
    private static View photo(AndromoActivity content, int position) {
        return TestSupport.page(content, position).getView().findViewById(R.id.photo);
    }

    private void assertOnlyAskedForStorage(Activity activity) {
        // Checks that the last request used code 2 and asked only for storage, and that no chooser
        // started and no copy folder was made, so nothing ran before permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        assertNull(TestSupport.startedChooser(activity));
        assertFalse(folder.exists());
    }

    @Test
    public void withoutPermissionItIsRequestedFirst() {
        // No permission is granted here, so both routes, grid entry 0 and the menu item, stop at
        // the request.
        AndromoActivity index = gallery.startIndex();
        TestSupport.pickFromContextMenu(TestSupport.cell(index, 1), 0);
        assertOnlyAskedForStorage(index);

        AndromoActivity content = gallery.startContent(1).get();
        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
        assertOnlyAskedForStorage(content);
    }

    private static void answerRationale(Activity activity, int button) {
        // Takes the latest dialog to be the rationale and checks its message before clicking, then
        // idles so the click's handling runs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rationaleOkAsksAgainAndCancelDoesNothing() {
        // Makes the screens show the rationale dialog before requesting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        AndromoActivity index = gallery.startIndex();
        TestSupport.pickFromContextMenu(TestSupport.cell(index, 1), 0);
        // Cancel must leave no request behind; the same pick is then tried again, and OK leads to
        // the storage request.
        answerRationale(index, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(index).getLastRequestedPermission());
        TestSupport.pickFromContextMenu(TestSupport.cell(index, 1), 0);
        answerRationale(index, DialogInterface.BUTTON_POSITIVE);
        assertOnlyAskedForStorage(index);

        AndromoActivity content = gallery.startContent(0).get();
        // On the content screen, the photo long-press and the menu item both go through the
        // rationale.
        TestSupport.pickFromContextMenu(photo(content, 0), 0);
        answerRationale(content, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(content).getLastRequestedPermission());
        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
        answerRationale(content, DialogInterface.BUTTON_POSITIVE);
        assertOnlyAskedForStorage(content);
    }

    private void assertSetAsChooser(Activity activity, String copyName, int position) throws Exception {
        File copy = new File(folder, copyName);
        // The copy must match the asset byte for byte.
        assertArrayEquals(TestSupport.assetBytes(gallery.photoPath(position)), TestSupport.read(new FileInputStream(copy)));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The last MediaStore insert must point its DATA column at the copy's absolute path.
        assertEquals(copy.getAbsolutePath(),
                inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));

        Intent chooser = TestSupport.startedChooser(activity);
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attached data must be a content uri under the external images table.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking with both grant flags lets other flags be set while still requiring the read and
        // write grants.
        assertEquals(grants, attach.getFlags() & grants);
    }

    @Test
    public void grantedCopiesThePhotoAndOffersTheSetAsChooser() throws Exception {
        AndromoActivity index = gallery.startIndex();
        TestSupport.pickFromContextMenu(TestSupport.cell(index, 1), 0);
        shadowOf(app).grantPermissions(STORAGE);
        // Answers the pending request directly with code 2 and a granted result, as the permission
        // dialog would, so the waiting action runs.
        index.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAsChooser(index, "wallpaper.jpg", 1);

        AndromoActivity content = gallery.startContent(2).get();
        // Permission is already granted, so the menu item copies at once; because wallpaper.jpg
        // exists, the new copy is named wallpaper1.jpg.
        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
        assertSetAsChooser(content, "wallpaper1.jpg", 2);
        // The earlier copy is kept.
        assertArrayEquals(TestSupport.assetBytes(gallery.photoPath(1)),
                TestSupport.read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
    }

    private void assertWallpaperAndOneToast(int position, int toastsBefore) throws Exception {
        // The system wallpaper's pixel at (8, 8) must match the asset's colour.
        assertEquals(TestSupport.assetColour(gallery.photoPath(position)),
                shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(8, 8));
        // After each of two change broadcasts the toast count is exactly one above toastsBefore,
        // so the screen's toast shows once and a repeated change adds none.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toastsBefore + 1, ShadowToast.shownToastCount());
        }
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetFromTheAsset() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, starting an intent that no app handles throws
        // ActivityNotFoundException, so the chooser route fails and the screen falls back to the
        // asset.
        shadowOf(app).checkActivities(true);
        AndromoActivity index = gallery.startIndex();
        TestSupport.pickFromContextMenu(TestSupport.cell(index, 2), 0);
        assertWallpaperAndOneToast(2, 0);

        AndromoActivity content = gallery.startContent(1).get();
        TestSupport.pickFromContextMenu(photo(content, 1), 0);
        // Toasts add up over the test, so the second check expects one more than the first
        // screen's toast.
        assertWallpaperAndOneToast(1, 1);
    }

    @Test
    public void aWallpaperChangeNoScreenAskedForShowsNoToast() {
        // Both screens are up but neither asked for a change, so the broadcast must show no toast.
        gallery.startIndex();
        gallery.startContent(0);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
