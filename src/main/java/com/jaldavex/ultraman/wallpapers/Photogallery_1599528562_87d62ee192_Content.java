/*
 * Shows a swipeable gallery of photos that ship as app assets and are listed in parallel resource
 * string arrays, and lets the user share the current photo or set it as wallpaper from the options
 * menu or the context menu. PhotoPagerAdapter builds one PhotoViewerFragment per entry in
 * photo_files and keeps weak references to the live fragments, so that caption visibility changes
 * can reach pages that already exist. The wallpaper path runs checkStoragePermission, then
 * onRequestPermissionsResult if permission has to be asked for, then setAsWallpaper and
 * openSetAsChooser. That path copies the asset into a public Pictures folder, resolves a
 * MediaStore URI and offers an ATTACH_DATA chooser, with WallpaperManager as the fallback. Sharing
 * copies the asset into private storage and sends a provider URI. The caption state is shared by
 * all pages and survives recreation under the key "CaptionState".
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class Photogallery_1599528562_87d62ee192_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int lastPosition = -1;
    PhotoPagerAdapter photoAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 in checkStoragePermission, and onRequestPermissionsResult compares the request code
     * against the literal 2, so the two values must stay equal.
     */
    private int storageRequestCode;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Evaluated once when the activity is constructed. It gates the wallpaper menu items and both
     * wallpaper code paths.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * The caption visibility shared by every page. onCreate and onRestoreInstanceState overwrite
     * it, the captions menu item toggles it, and getItem passes it to each new fragment.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Set to true just before WallpaperManager.setStream, so WallpaperChangeReceiver shows the
     * success toast only for changes this activity started. It is cleared when the broadcast
     * arrives or when setStream fails.
     */
    private boolean awaitingWallpaperResult = false;
    /**
     * Obtained in onCreate and passed to every fragment from getItem. It must be set before the
     * pager asks the adapter for pages.
     */
    private ImageLoader imageLoader = null;

    private Uri copyPhotoToPictures(int position, boolean forWallpaper) {
        String assetName = getPhotoAssetPath(position);
        if (assetName != "") {
            Uri uri = Uri.parse(assetName);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                // For wallpaper copies the base name is always replaced with "wallpaper" and the
                // asset's extension is kept. Other copies keep the asset's own file name.
                if (forWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }
                File diretorioSD;
                // API 8 and later use the platform's public Pictures directory. Older versions
                // build the same path by hand from the external storage root. The folder name is
                // the same in both cases.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    diretorioSD = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+"Ultraman Wallpaper HD");
                } else {
                    diretorioSD = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Ultraman Wallpaper HD");
                }

                // The folder and any missing parents are created on the first save.
                if (!diretorioSD.exists()) {
                    diretorioSD.mkdirs();
                }

                String destinationPath = diretorioSD.getAbsolutePath();
                String destinationUri = null;
                Uri wallpaperUri = null;
                if (destinationPath != null) {
                    // Picking a fresh name means earlier saved copies are never overwritten.
                    destinationUri = uniqueFileUri(destinationPath, filename, extension);
                }
                File destinationFile = null;
                if (destinationUri != null) {
                    wallpaperUri = Uri.parse(destinationUri);
                    if (wallpaperUri != null) {
                        destinationFile = new File(wallpaperUri.getPath());
                    }
                }
                if (destinationFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetName), destinationFile);
                        // The scan broadcast lets MediaStore learn about the new file.
                        // openSetAsChooser then looks up that file's row in getOrInsertMediaUri.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        destinationFile.delete();
                    }
                }
                return wallpaperUri;
            }
        }
        return null;
    }

    /**
     * Resolves a file to a content URI in MediaStore's external images table. It first queries for
     * a row whose _data column equals the absolute path and builds the URI from that row's _id, so
     * _id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. If there is no row but the file
     * exists, it inserts a row holding only _data and returns the inserted URI. Otherwise it
     * returns null.
     */
    private static Uri getOrInsertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(columnIndex)));
            cursor.close();
            return uri;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            return null;
        }
    }

    // Appends a counter to the file name until no file with that name exists in the folder.
    private static String uniqueFileUri(String destinationFolder, String fileName, String extension) {
        int num = 0;
        String uniqueFileName = fileName + extension;
        File destinationFile = new File(destinationFolder, uniqueFileName);
        // The counter goes before the extension. If "wallpaper.jpg" exists, the loop tries
        // "wallpaper1.jpg", then "wallpaper2.jpg", and so on, until a name is free.
        while (destinationFile.exists()) {
            num = num + 1;
            uniqueFileName = fileName + num + extension;
            destinationFile = new File(destinationFolder, uniqueFileName);
        }
        return "file://" + destinationFolder + File.separator + uniqueFileName;
    }

    /**
     * Entry point for both wallpaper menu actions. If write access to external storage is already
     * granted, it goes straight to setAsWallpaper for the current page. Otherwise it requests the
     * permission, and the flow continues in onRequestPermissionsResult. When the system says a
     * rationale should be shown, a dialog explains the request first.
     */
    private void checkStoragePermission() {
        storageRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The listener is attached to both dialog buttons, so only the positive
                        // button triggers the request. Cancel drops the wallpaper action.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1599528562_87d62ee192_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
                        }
                    }
                });
            } else {
                // The literal 2 here is the same value as storageRequestCode.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Pushes the caption visibility, faded in or out when animate is set, to the fragment for the
     * page at position. Positions outside the adapter's range are ignored, so callers can pass
     * position + 1 on the last page safely.
     * The fragment is fetched through the adapter's instantiateItem, which also refreshes the
     * adapter's weak-reference map.
     */
    private void refreshFragment(int position, boolean visible, boolean animate) {
        PhotoViewerFragment photoViewerFragment;
        if (position >= 0 && position < photoAdapter.getCount()) {
            photoViewerFragment = (PhotoViewerFragment) photoAdapter.instantiateItem(pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Registered for WALLPAPER_CHANGED in onCreate and unregistered in onDestroy. It reacts only
     * while awaitingWallpaperResult is set, so wallpaper changes made by other apps produce no
     * toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (awaitingWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperResult = false;
            }
        }
    }
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Reapplies the current caption state to the pages at position and position + 1, so that both
     * pages that can be on screen together show captions the same way, without animation.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        refreshFragment(position, captionState, false);
        refreshFragment(position + 1, captionState, false);
    }

    /**
     * Clears the pager's currentPhotoView, then reapplies the caption state to the page at
     * position.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.currentPhotoView = null;
        refreshFragment(position, captionState, false);
    }

    /**
     * fragmentRefs maps a page position to a weak reference to that page's live fragment. The
     * references are weak, so the map does not keep alive pages the state adapter has let go of.
     * onOptionsItemSelected walks this map to update captions.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakReference = fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragmentRefs = new HashMap<>();
        }

        @Override
        public final int getCount() {
            // The page count is read from the photo_files array on every call. photo_titles and
            // photo_captions are indexed with the same position in getItem, so they need at least
            // as many entries.
            return Photogallery_1599528562_87d62ee192_Content.this.getResources().getStringArray(R.array.Photogallery_1599528562_87d62ee192_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            String[] photoFiles;
            String[] photoTitles;
            String[] photoCaptions;
            Resources resources = getResources();
            if (resources != null) {
                photoFiles = resources.getStringArray(R.array.Photogallery_1599528562_87d62ee192_photo_files);
                photoTitles = resources.getStringArray(R.array.Photogallery_1599528562_87d62ee192_photo_titles);
                photoCaptions = resources.getStringArray(R.array.Photogallery_1599528562_87d62ee192_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The asset path prefix must match the one built in getPhotoAssetPath, or
                    // sharing and wallpaper would read a different file than the one displayed.
                    // Captions start in whatever captionState holds when the page is created.
                    return PhotoViewerFragment.newInstance("Photogallery_1599528562_87d62ee192/gallery_1/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionState, imageLoader);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Any older reference stored for this position is cleared and replaced, so the map
            // always points at the fragment most recently returned for each page.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }
    }

    /**
     * Streams the asset into destinationFile through an 8 KB buffer, closing both streams in
     * finally. Any IOException is printed and then rethrown, so copyPhotoToPictures sees the
     * failure and skips its scan broadcast.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * The same listener handles both OK and Cancel, so it must tell the buttons apart by the int
     * argument it receives.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * time in milliseconds plus the asset's extension, for example "<millis>.png". It wraps that
     * file in a content URI with authority package name + ".provider" and grants read access to
     * the receiver. It returns null when sharing is off, when the position has no asset, or when
     * any exception occurs while copying or building the URI.
     */
    private Intent buildShareIntent(int position) {
        Intent intent = null;
        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String assetName = getPhotoAssetPath(position);
            if (assetName != "") {
                String fileExtension = assetName.substring(assetName.lastIndexOf("."));
                String attachmentName = System.currentTimeMillis() + fileExtension;
                File f = new File(getFilesDir(), attachmentName);
                try {
                    InputStream is = getAssets().open(assetName);
                    try {
                        byte[] buffer = new byte[1024];
                        int size = 0;

                        FileOutputStream fos = new FileOutputStream(f);
                        try {
                            // The copy loop ends as soon as read returns 0 or -1.
                            while ((size = is.read(buffer, 0, 1024)) > 0) {
                                fos.write(buffer, 0, size);
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        is.close();
                    }
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", f);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    intent = null;
                }
            } else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. It returns null when sharing is
     * disabled or buildShareIntent failed.
     */
    private Intent createShareChooser(int currentItem) {
        Intent shareIntent = null;
        if (shareEnabled && (shareIntent = buildShareIntent(currentItem)) != null) {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return shareIntent;
    }

    /**
     * Maps a page index to its asset path under "Photogallery_1599528562_87d62ee192/gallery_1/".
     * Example: index 0 with photo_files[0] = "a.jpg" gives ".../gallery_1/a.jpg". Indices out of
     * range give "", which callers treat as meaning there is no photo.
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1599528562_87d62ee192_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            return "Photogallery_1599528562_87d62ee192/gallery_1/" + photoFiles[position];
        }
        return "";
    }

    private void setAsWallpaper(int currentItem) {
        if (wallpaperEnabled) {
            String wallpaperAsset = null;
            // From Gingerbread on, or whenever WallpaperHelper prefers the chooser, the work goes
            // to openSetAsChooser. Only older versions write the wallpaper directly here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                openSetAsChooser(currentItem);
            } else {
                wallpaperAsset = getPhotoAssetPath(currentItem);
                if (wallpaperAsset != "") {
                    try {
                        // The flag is raised before setStream because the WALLPAPER_CHANGED
                        // broadcast can arrive as a result of that call, and the receiver checks
                        // the flag. On IOException it is lowered again and a failure toast is
                        // shown.
                        awaitingWallpaperResult = true;
                        InputStream wallpaperStream = getResources().getAssets().open(wallpaperAsset);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        awaitingWallpaperResult = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void openSetAsChooser(int currentItem) {
        if (wallpaperEnabled) {
            String assetName = getPhotoAssetPath(currentItem);
            if (assetName != "") {
                // wallpaperEnabled is known to be true inside this block, so the copy is always
                // named "wallpaper" plus a counter.
                Uri destinationImagePath = copyPhotoToPictures(currentItem, wallpaperEnabled);
                Uri imageUri = getOrInsertMediaUri(this, new File(destinationImagePath.getPath()));
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant-read and grant-write URI permissions let the chosen app access the
                    // MediaStore entry.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException noActivityFound) {
                        if (!WallpaperHelper.hasFallback()) {
                            try {
                                InputStream wallpaperStream = null;
                                if (assetName != "") {
                                    try {
                                        awaitingWallpaperResult = true;
                                        wallpaperStream = getResources().getAssets().open(assetName);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(wallpaperStream);
                                        } finally {
                                            wallpaperStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        awaitingWallpaperResult = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                            }
                            return;
                        }
                        WallpaperHelper.showFallback(this);
                    }
                } else {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts, so this screen always
     * uses a pinned layout. Any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1599528562_87d62ee192_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Delegates to the shared static checker with the theme key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on group id, matching the groups added in onCreateContextMenu: group 1 starts the
     * wallpaper permission flow and group 3 starts a share chooser. Group 2 is consumed with no
     * action. Anything else, or a pager with no current item, falls through to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * The saved bundle takes priority for caption state, with default true. A fresh start uses
     * captionsEnabled. ImageLoader is fetched before the adapter is attached, so every fragment
     * created by getItem receives it. The wallpaper receiver registered here is unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle bundle) {
        int index = -1;
        super.onCreate(bundle);
        setToolbarTitle(R.string.Photogallery_1599528562_87d62ee192_activity_title);
        if (bundle != null) {
            captionState = bundle.getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }
        imageLoader = ImageLoader.getInstance(this);
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap between pages into pixels for the current screen, so a density of
        // 2.0 gives a 32 px margin.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        pager.setAdapter(photoAdapter);
        pager.setOnPageChangeListener(this);
        if (restoreIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no starting page was requested, and the pager then stays on page 0. The
                // jump is made without animation.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Loads the content ad into contentAdLayout. onDelayedAdLoad repeats this same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    /**
     * The group ids 1 (wallpaper) and 3 (share) are the values that onContextItemSelected switches
     * on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the photo viewer menu and removes the captions and wallpaper items when those
     * features are off. It then adds a share item with id R.id.share, which onOptionsItemSelected
     * handles. SHOW_AS_ACTION_ALWAYS keeps the share icon on the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        MenuItem shareMenuItem;
        if (menu != null)
        {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled)
        {
            shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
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

    /**
     * Unregistering here pairs with the registerReceiver call in onCreate. Each registration needs
     * exactly one matching unregister.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggles the shared state. The current page is updated with animation, and every
                // other fragment still reachable through fragmentRefs without. Pages created later
                // read captionState in getItem.
                captionState = !captionState;
                int currentIndex = pager.getCurrentItem();
                refreshFragment(currentIndex, captionState, true);
                for (int i = 0; i < photoAdapter.getCount(); i++) {
                    Fragment f = null;
                    WeakReference<Fragment> fragmentWeakReference = photoAdapter.fragmentRefs.get(i);
                    if (fragmentWeakReference != null) {
                        f = fragmentWeakReference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) f;
                    if (i != currentIndex && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionsVisible(captionState, false);
                    }
                }
                return true;
            case R.id.share:
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            case R.id.set_as_wallpaper:
                // This does not check wallpaperEnabled itself, because the item is removed from
                // the menu when wallpaper is disabled.
                checkStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Request code 2 comes from checkStoragePermission. The wallpaper action resumes only when the
     * first result is PackageManager.PERMISSION_GRANTED. A denial returns quietly.
     * Other request codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pager.getCurrentItem());
                return;
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Uses the same key and default as onCreate, so a recreated activity keeps the caption
        // visibility it had.
        if (bundle != null) {
            captionState = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Saved under "CaptionState", which both onCreate and onRestoreInstanceState read.
            bundle.putBoolean("CaptionState", captionState);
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

    /**
     * onCreate looks up R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a LinearLayout,
     * so the photo_main layout must provide views of those types with those ids.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
}
