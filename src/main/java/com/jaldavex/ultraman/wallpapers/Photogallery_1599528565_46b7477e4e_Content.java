/*
 * Shows a swipeable gallery of photos bundled as app assets, with a caption toggle, sharing, and
 * set-as-wallpaper actions. PhotoPagerAdapter builds one PhotoViewerFragment per entry of the
 * photo-files string array and keeps weak references to them, so a caption toggle can reach pages
 * that are already built. A wallpaper request first passes a storage-permission check. It then
 * either streams the asset straight into WallpaperManager, or copies it into a public Pictures
 * subfolder, registers it with MediaStore and offers an ACTION_ATTACH_DATA chooser. Sharing copies
 * the asset into internal storage and hands out a file-provider URI. The wallpaper-changed
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.jaldavex.ultraman.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1599528565_46b7477e4e_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity uses the same checker; only isParentReachable
     * reads it.
     */
    private static AndromoActivity.ParentChecker navigationHelper
            = new AndromoActivity.ParentChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedPosition = -1;
    /**
     * Set to 2 by ensureStoragePermission and sent with the rationale-dialog request;
     * onRequestPermissionsResult resumes the wallpaper flow only for request code 2.
     */
    private int permissionRequestCode;

    /**
     * Receives ACTION_WALLPAPER_CHANGED broadcasts for as long as the activity lives, and turns
     * them into a success toast when this activity started the change.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The flag is set only on the direct WallpaperManager paths, so wallpaper changes made
            // through the chooser or by other apps show no toast; clearing it limits each set to
            // one toast.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * When true, onCreate opens the page given by the "index_position" intent extra instead of the
     * first page.
     */
    private boolean openIndexFromExtras = true;
    /**
     * Read once when the activity is constructed; when false, the wallpaper menu entries are
     * removed and every wallpaper method returns without doing anything.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    private boolean captionsAvailable = true;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    private boolean wallpaperSetPending = false;
    /**
     * This is only the start value; onCreate and onRestoreInstanceState overwrite it from the
     * saved "CaptionState" key.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Created in onCreate and handed to every fragment built by getItem, so pages built before
     * onCreate would receive null.
     */
    private ImageLoader imageLoader = null;


    private Uri saveImageToGallery(int position, boolean setAsWallpaper) {
        Uri photoUri = null;

        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri parsedAssetUri = Uri.parse(assetPath);
            if (parsedAssetUri != null) {
                String assetFileName = parsedAssetUri.getLastPathSegment();
                String fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));

                String outputFilename = "";
                String outputFileExtension = "";

                // A plain save uses the whole asset file name as the base and its suffix as the
                // extension. A wallpaper save uses the base "wallpaper" plus the asset's
                // extension, e.g. "sky.png" gives "wallpaper" and ".png". Both pairs then go
                // through buildUniqueFileUri.
                if (!setAsWallpaper) {
                    outputFilename = "image";
                    outputFileExtension = ".jpg";

                    if ((assetFileName != null) && (!"".equals(assetFileName))) {
                        // Set the new photo using the original JPEG/PNG file name.
                        outputFilename = assetFileName;
                        outputFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    }
                } else {
                    outputFilename = "wallpaper";
                    outputFileExtension = ".jpg";

                    if ((assetFileName != null) && (!"".equals(assetFileName))) {
                        // Set the new wallpaper using the original JPEG/PNG file name.
                        outputFilename = "wallpaper";
                        outputFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    }
                }

                File imageFolder = null;
                // getExternalStoragePublicDirectory exists from API 8 on; older systems get the
                // same Pictures path built by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageFolder =
                            new File(
                                    Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES),
                                    File.separator + "Ultraman Wallpaper HD");
                } else {
                    imageFolder =
                            new File(
                                    Environment.getExternalStorageDirectory() + File.separator
                                            + "Pictures" + File.separator + "Ultraman Wallpaper HD");
                }

                // mkdirs also creates missing parent folders; if the folder still cannot be made,
                // the later copy fails with an IOException that is caught below.
                if (!imageFolder.exists()) {
                    imageFolder.mkdirs();
                }

                String finalFileName = imageFolder.getAbsolutePath();
                if (finalFileName != null) {
                    finalFileName = buildUniqueFileUri(finalFileName, outputFilename, outputFileExtension);
                }

                if (finalFileName != null) {
                    Uri targetUri = Uri.parse(finalFileName);
                    if (targetUri != null) {
                        photoUri = targetUri;
                    }
                }

                File targetFile = null;

                if (photoUri != null) {
                    targetFile = new File(photoUri.getPath());
                }

                // Copy the asset photo to the final location that will be in the gallery.
                if (targetFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; for a compressed asset it throws, and that is handled by the
                        // IOException catch.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(fd, targetFile);

                        // Scan the file so it shows up in the gallery immediately.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        // Without this broadcast the new file would not show in gallery apps until
                        // the next media scan.
                        sendBroadcast(scanIntent);
                    } catch (IOException io) {
                        io.printStackTrace();
                        targetFile.delete();
                    }
                }
            }
        }

        return photoUri;
    }

    /**
     * Turns a file path into a MediaStore content URI. It looks for a row whose DATA column equals
     * the absolute path and, if one is found, returns EXTERNAL_CONTENT_URI with that row's _ID
     * appended. Otherwise, if the file exists, it inserts a row holding only DATA and returns the
     * new row's URI. It returns null when there is no row and no file.
     */
    private static Uri findOrInsertMediaUri(Context ctx, File image) {
        String filePath = image.getAbsolutePath();
        String[] imageProjection = {MediaStore.Images.Media._ID};

        // Query if the media image already exists in MediaStore.
        Cursor imageCursor =
                ctx.getContentResolver()
                        .query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                imageProjection,
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath},
                                null);

        // If a result is found, build and return a Uri object.
        if (imageCursor != null && imageCursor.moveToFirst()) {
            // Example: a matching row with _ID 42 gives EXTERNAL_CONTENT_URI + "/42".
            int imageId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
            imageCursor.close();

            return Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(imageId));
        } else {
            if (imageCursor != null) {
                imageCursor.close();
            }
            // The media image doesn't exist in the content provider. Insert it and return a Uri object.
            if (image.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                return ctx.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            }
        }

        return null;
    }

    private static String buildUniqueFileUri(String basePath, String fileName,
                                             String fileExt) {
        File finalImageFile;
        int imageNumber = 0;
        String finalImageFileName = fileName + fileExt;

        finalImageFile = new File(basePath, finalImageFileName);

        // Verify that a file with the desired filename doesn't already exist.
        while (finalImageFile.exists()) {
            // Bump the filename version, assemble it and create a file object with it.
            ++imageNumber;
            finalImageFileName = fileName + imageNumber + fileExt;
            finalImageFile = new File(basePath, finalImageFileName);
        }

        return "file://" + basePath + File.separator + finalImageFileName;
    }

    /**
     * Shared entry point for both wallpaper menu actions. If WRITE_EXTERNAL_STORAGE is already
     * granted, it sets the wallpaper for the current page right away. Otherwise it requests the
     * permission with code 2, showing a rationale dialog first when the system asks for one.
     * onRequestPermissionsResult then continues the flow.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The cancel button uses this same listener, so only the positive
                                // button leads to the request; cancelling ends the flow without
                                // setting anything.
                                if (which == DialogInterface.BUTTON_POSITIVE) {

                                    ActivityCompat.requestPermissions(
                                            Photogallery_1599528565_46b7477e4e_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Uses the page showing at this moment, not a position captured when the menu opened.
            setWallpaperFromAsset(viewPager.getCurrentItem());
        }
    }


    /**
     * Pushes the caption setting to the fragment at position. Positions outside 0..count-1 are
     * ignored, which lets the scroll callback pass position + 1 while on the last page.
     * FragmentStatePagerAdapter.instantiateItem returns the existing fragment or creates one, and
     * the override below records it in fragmentCache.
     */
    private void refreshFragment(int position, boolean displayCaptions, boolean animateChange) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);

            if (fragment != null) {
                fragment.setCaptionsVisible(displayCaptions, animateChange);
            }
        }
    }

    /**
     * Streams the asset into destinationFile in 8 KB chunks through buffered streams. Closing the
     * output also flushes its buffer. Read, write and close errors are logged and then rethrown,
     * so callers see the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File destinationFile)
            throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int n = 0;
            // read returns -1 at end of stream; the last chunk can be shorter than the buffer, so
            // only the first n bytes are written.
            while (-1 != (n = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException io) {
            io.printStackTrace();
            throw io;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
                throw io;
            }
        }
    }

    /**
     * Both dialog buttons get the same listener, so the listener has to tell them apart by its
     * which argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at position. It copies the asset into
     * getFilesDir() under a name made of the current millisecond time plus the asset's extension,
     * then attaches a file-provider URI for that copy with read permission granted. It returns
     * null when sharing is off, the position has no asset, or any step of the copy or URI lookup
     * throws.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (canShare) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                // Generate a temp file for sharing.
                String fileExtension = assetPath.substring(assetPath.lastIndexOf("."));
                File tempFile = new File(getFilesDir(), System.currentTimeMillis() + fileExtension);

                // Copy the asset to the internal files folder.
                try {
                    InputStream assetInput = getAssets().open(assetPath);
                    try {
                        int size = 0;
                        byte[] buffer = new byte[1024];

                        FileOutputStream output = new FileOutputStream(tempFile);
                        try {
                            // Copies in 1 KB blocks and stops when read returns -1 at end of stream.
                            while ((size = assetInput.read(buffer, 0, 1024)) > 0) {
                                output.write(buffer, 0, size);
                            }
                        } finally {
                            output.close();
                        }
                    } finally {
                        assetInput.close();
                    }

                    // Get the Uri for the internal API 24 compatible file.
                    Uri assetUri = FileProvider.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider",
                            tempFile);

                    // Create the share intent.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
                } catch (Exception ex) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; returns null whenever
     * createShareIntent does.
     */
    private Intent createShareChooser(int position) {
        Intent chooser = null;
        if (canShare) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return chooser;
    }

    private String getPhotoAssetPath(int position) {
        String assetPath = "";
        String[] photoFiles =
                getResources()
                        .getStringArray(R.array.Photogallery_1599528565_46b7477e4e_photo_files);

        if ((position >= 0) && (position < photoFiles.length)) {
            if (!"".equals(photoFiles[position])) {
                assetPath = "Photogallery_1599528565_46b7477e4e" + "/" + "gallery_3" + "/"
                        + photoFiles[position];
            }
        }

        return assetPath;
    }

    /**
     * Takes the direct path only below API 9 and when WallpaperHelper.prefersChooser() is false;
     * in every other case it goes to setAsWallpaperWithChooser.
     */
    private void setWallpaperFromAsset(int position) {
        if (canSetWallpaper) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.prefersChooser()) {

                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
                        // caused by this call shows the success toast; the catch clears it again.
                        this.wallpaperSetPending = true;

                        // Use the asset manager to get an InputStream of the wallpaper asset.
                        InputStream wallpaperStream = getResources().getAssets().open(assetPath);

                        // Use the wallpaper manager to set the wallpaper on the device.
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else {
                setAsWallpaperWithChooser(position);
            }
        }
    }

    /**
     * Chooser path for setting a wallpaper. It saves a gallery copy in wallpaper mode
     * (canSetWallpaper is true at this point), so the copy is named wallpaper<n>.<ext>. It then
     * resolves the copy to a MediaStore content URI and opens an ACTION_ATTACH_DATA "set as"
     * chooser. If no activity can handle the chooser, it either opens WallpaperHelper's fallback
     * handler or streams the asset into WallpaperManager directly.
     */
    private void setAsWallpaperWithChooser(int position) {
        if (canSetWallpaper) {
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                // Save a copy of the asset to the gallery.
                Uri imageUri = saveImageToGallery(position, canSetWallpaper);

                Context ctx = Photogallery_1599528565_46b7477e4e_Content.this;
                Uri mediaUri = findOrInsertMediaUri(ctx, new File(imageUri.getPath()));

                // With no MediaStore URI there is nothing to hand to other apps, so the method
                // ends with the failure message.
                if (mediaUri != null) {
                    Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
                    attach.setDataAndType(mediaUri, "image/*");
                    attach.putExtra("mimeType", "image/*");
                    // The chosen app gets read and write access to the content URI; the "mimeType"
                    // extra repeats the type for receivers that read it from the extras.
                    attach.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent setAsIntent =
                            Intent.createChooser(
                                    attach,
                                    getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(setAsIntent);
                    } catch (ActivityNotFoundException e) {
                        // Wallpaper chooser was not found. Retry using WallpaperManager.
                        if (!WallpaperHelper.hasFallback()) {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // As in the direct path, the flag is set before setStream
                                        // so that the resulting broadcast shows the success toast.
                                        this.wallpaperSetPending = true;

                                        // Use the asset manager to get an InputStream of the wallpaper asset.
                                        InputStream wallpaperStream =
                                                getResources().getAssets().open(assetPath);

                                        // Use the wallpaper manager to set the wallpaper on the device.
                                        try {
                                            WallpaperManager.getInstance(this).setStream(
                                                    wallpaperStream);
                                        } finally {
                                            wallpaperStream.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        } else {
                            WallpaperHelper.showFallback(this);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // Page scroll callback: refresh the captions of the current and the next page.
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.refreshFragment(position, captionsVisible, false);
        // On the last page position + 1 equals the page count and refreshFragment ignores it.
        this.refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.currentPhotoView = null;
        // Re-applies the current caption setting to the page that has just become selected.
        this.refreshFragment(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1599528565_46b7477e4e_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Example: DetailOverrides_UnpinnedWithBackgroundImage becomes
        // DetailOverrides_PinnedWithBackgroundImage, and UnpinnedNoImage becomes PinnedNoImage;
        // any other style is returned unchanged.
        int desiredStyle = super.getDetailOverridesResId();

        // Convert the styles as needed for a simplified style with no header image.
        if (desiredStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            desiredStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (desiredStyle == R.style.DetailOverrides_UnpinnedNoImage) {
            desiredStyle = R.style.DetailOverrides_PinnedNoImage;
        }

        return desiredStyle;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        // The position comes from the pager, not from the menu info; ListView.INVALID_POSITION is
        // -1, so only a negative item skips the switch.
        int position = viewPager.getCurrentItem();
        if (position != ListView.INVALID_POSITION) {
            // Group IDs match onCreateContextMenu: 1 is set-as-wallpaper and 3 is share. Group 2
            // is consumed without any action, and any other group falls through to the superclass.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Set the image as the new background wallpaper.
                        ensureStoragePermission();
                    }
                    return true;

                case 2:
                    // No action for this group.
                    return true;

                case 3:
                    // Share the image.
                    if (canShare) {
                        Intent chooserIntent = createShareChooser(position);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1599528565_46b7477e4e_activity_title);
        // A saved state without the key defaults to true; a fresh start uses captionsAvailable.
        captionsVisible =
                (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true)
                        : captionsAvailable;

        // Initialize the image loader.
        this.imageLoader = ImageLoader.getInstance(this);

        // Register to receive notifications about wallpaper setting results.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with unregisterReceiver in onDestroy; the receiver only reacts while
        // wallpaperSetPending is true.
        this.registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

        // Create the pager adapter that supplies the photo fragments to the ViewPager.
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp into pixels for the gap between pages, e.g. 32 px on a screen with
        // density 2.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics()));
        viewPager.setAdapter(this.pagerAdapter);
        // This activity gets the page-change callbacks, which keep caption visibility in step
        // while the user swipes.
        viewPager.setOnPageChangeListener(this);

        // Determine the initial photo from the intent extra.
        if (openIndexFromExtras) {
            int position = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The -1 default means a missing extra leaves the pager on its first page.
                position = extras.getInt("index_position", -1);
            }

            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            }
        }

        // The same ad load is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            // The group IDs used here are the ones onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The full menu is inflated first, and entries that do not apply are removed afterwards.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Remove the caption menu if captions are not available.
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }

            // Remove the set as wallpaper button if setting wallpapers is not allowed.
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add the share action button.
        if (canShare) {
            // Added in code with the R.id.share ID, so onOptionsItemSelected handles it in the
            // same case as any other share item.
            MenuItem itemShare = menu.add(
                    Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (itemShare != null) {
                // Always show the share action in the toolbar.
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (itemShare != null) {
                    itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    itemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Stays false only if an item matches no case and the superclass returns false.
        boolean returnValue = false;

        switch (menuItem.getItemId()) {
            case R.id.share: {
                returnValue = true;

                // Share the displayed photo.
                Intent chooserIntent = createShareChooser(viewPager.getCurrentItem());
                if (chooserIntent != null) {
                    startActivity(chooserIntent);
                }
                break;
            }

            case R.id.set_as_wallpaper:
                returnValue = true;

                ensureStoragePermission();
                break;

            case R.id.captions:
                returnValue = true;
                // Show or hide the image captions.
                captionsVisible = !captionsVisible;
                final int currentItem = viewPager.getCurrentItem();
                // The loop below walks every position, but only pages that still have a live
                // cached fragment are updated.
                final int pagerLimit = pagerAdapter.getCount();

                // Refresh the current fragment.
                refreshFragment(currentItem, captionsVisible, true);

                // Update the other cached fragments to show or hide their captions.
                for (int count = 0; count < pagerLimit; count++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> weakReference = pagerAdapter.fragmentCache.get(count);
                    if (weakReference != null) {
                        cachedFragment = weakReference.get();
                    }
                    PhotoViewerFragment oldFragment = (PhotoViewerFragment) cachedFragment;
                    if ((count != currentItem) && (oldFragment != null)) {
                        oldFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                break;

            default:
                returnValue = super.onOptionsItemSelected(menuItem);
                break;
        }

        return returnValue;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // The wallpaper is set only if the first result is a grant; a denial or a
                    // cancelled request (empty arrays) leaves everything unchanged.
                    setWallpaperFromAsset(viewPager.getCurrentItem());
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        if (b != null) {
            // Defaults to true when the key is missing, the same default onCreate uses.
            captionsVisible = b.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(b);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);

        if (b != null) {
            // Key "CaptionState" is read back by onCreate and onRestoreInstanceState.
            b.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Supplies one PhotoViewerFragment per photo-files entry. fragmentCache maps each position to
     * a weak reference of its fragment, so the activity can reach live pages without keeping them
     * alive. The reference is replaced on instantiateItem and cleared on destroyItem; the map
     * entry itself is never removed.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        //Map to cache the photo fragments.
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the weak reference after the superclass removes the fragment, so the caption
            // loop in onOptionsItemSelected skips pages that are no longer there.
            super.destroyItem(container, position, object);

            // Clear the fragment cache
            WeakReference<Fragment> weakReference = fragmentCache.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // Read from resources again on each call; this array must match the titles and
            // captions arrays that getItem indexes.
            return getResources().getStringArray(
                    R.array.Photogallery_1599528565_46b7477e4e_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Builds the page from three parallel arrays indexed by the same position, so the
            // titles and captions arrays must be at least as long as the files array. The current
            // captionsVisible is passed in, so newly built pages match the last toggle.
            Fragment returnFragment = null;
            Resources res = getResources();

            if (res != null) {
                String[] photoFiles =
                        res.getStringArray(R.array.Photogallery_1599528565_46b7477e4e_photo_files);
                String[] photoTitles =
                        res.getStringArray(R.array.Photogallery_1599528565_46b7477e4e_photo_titles);
                String[] photoCaptions =
                        res.getStringArray(R.array.Photogallery_1599528565_46b7477e4e_photo_captions);

                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    String photoFile = null;

                    // Initialize the assets path. MUST END in /!
                    String assetPath = "Photogallery_1599528565_46b7477e4e" + "/" + "gallery_3" + "/";

                    photoFile = assetPath + photoFiles[position];

                    returnFragment = PhotoViewerFragment.newInstance(photoFile, photoTitles[position],
                            photoCaptions[position], captionsVisible, imageLoader);
                }
            }

            return returnFragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns an existing fragment or builds one through getItem; either
            // way the old weak reference is cleared and replaced with one to the returned
            // fragment.
            Object returnObject = super.instantiateItem(container, position);

            if (returnObject != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) returnObject;

                // Cache the fragment.
                WeakReference<Fragment> weakReference = fragmentCache.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return returnObject;
        }
    }
}
