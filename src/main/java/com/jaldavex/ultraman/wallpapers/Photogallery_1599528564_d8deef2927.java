/*
 * Shows the gallery's photos, which are packaged as assets, as a thumbnail grid or list, opens a
 * detail screen when one is tapped, and offers a long-press menu to set a photo as wallpaper or
 * share it. Each menu item carries the photo index as its item id and the action as its group id
 * (1 for wallpaper, 3 for share), and onContextItemSelected reads both back. Setting a wallpaper
 * needs write-storage permission. The index is parked in pendingWallpaperIndex so
 * onRequestPermissionsResult can resume with it. On the chooser path the asset is copied to public
 * storage, registered in the media store and handed to an "attach data" chooser; otherwise its
 * stream goes straight to WallpaperManager, and wallpaperPending plus a receiver registered in
 * onCreate and unregistered in onDestroy turn the system's wallpaper-changed broadcast into a
 * success toast.
 */
package com.jaldavex.ultraman.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Photogallery_1599528564_d8deef2927 extends AndromoActivity implements ItemClickListener {
    // Which options the photo context menu offers
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Static so the nested ThumbnailViewHolder can check it when building the share menu item.
     */
    private static boolean shareEnabled = true;

    /**
     * One checker is shared by every instance and is used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * -1 marks "not yet computed", so onCreate fills it from ColumnCalculator only on the first
     * pass for this instance.
     */
    int columns = -1;
    /**
     * The main view for the activity.
     */
    protected RecyclerView recyclerView;
    /**
     * Our layout manager - depends on whether we're using
     * Grid or Linear layout.
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * The adaptor acts as a wrapper around our data source
     * (an array of photo file names)
     */
    GalleryAdapter adapter;
    private int lastPosition = -1;

    /**
     * True only between this activity starting a direct WallpaperManager.setStream call and the
     * matching outcome. The receiver then toasts and clears it, and a failed setStream clears it
     * without a toast, so wallpaper changes made by others raise no message.
     */
    private boolean wallpaperPending = false;
    /**
     * Kept as a field so the very object registered in onCreate can be passed to
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    /**
     * The thumbnail size is calculated at run-time to ensure
     * that it will fit 3 or more thumbnails to a screen.
     */
    private int thumbnailSize = 0;

    /**
     * Number of grid columns, worked out from the display in onCreate.
     */
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
     */
    private int layoutType = 1;

    /**
     * Set to 2 before a permission request so the rationale dialog's callback asks with the code
     * that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Holds the photo index across the asynchronous permission request, because the grant callback
     * carries no item of its own.
     */
    private int pendingWallpaperIndex;

    /**
     * Exports an internal asset file to the public pictures directory.
     *
     * @return The URI of the exported file, or null if not available
     */
    private Uri exportImage(int position, boolean isWallpaper) {
        File destFile = null;
        String path = getPhotoPath(position);
        if (path != "") {
            Uri sourceUri = Uri.parse(path);

            if (sourceUri != null) {
                String sourceFileName = sourceUri.getLastPathSegment();
                // The extension keeps its dot: for "beach.png" this yields ".png".
                String sourceFileext = sourceFileName.substring(sourceFileName.lastIndexOf("."));

                // Wallpaper exports all share the base name, so repeated sets produce
                // wallpaper.png, wallpaper1.png, wallpaper2.png and so on.
                if (isWallpaper) {
                    if (sourceFileName != null && !"".equals(sourceFileName)) {
                        sourceFileext = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                        sourceFileName = "wallpaper";
                    } else {
                        sourceFileName = "wallpaper";
                        sourceFileext = ".jpg";
                    }
                } else {
                    if (sourceFileName == null || "".equals(sourceFileName)) {
                        sourceFileName = "image";
                        sourceFileext = ".jpg";
                    }
                }

                File exportDirectory = null;
                // Newer platforms report the public pictures folder directly; older ones build the
                // same path by hand under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ultraman Wallpaper HD");
                } else {
                    exportDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ultraman Wallpaper HD");
                }

                // The folder must exist before FileOutputStream can create the file inside it.
                if (!exportDirectory.exists()) {
                    exportDirectory.mkdirs();
                }

                String destUri = exportDirectory.getAbsolutePath();
                if (destUri != null) {
                    destUri = uniqueFileUri(destUri, sourceFileName, sourceFileext);
                }

                Uri destFileUri = null;
                if (destUri != null) {
                    destFileUri = Uri.parse(destUri);
                    if (destFileUri != null) {
                        destFile = new File(destFileUri.getPath());
                    }
                }

                try {
                    if (destFile != null) {
                        AssetFileDescriptor sourceAssetFd = getResources().getAssets().openFd(path);
                        copyAsset(sourceAssetFd, destFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destFileUri));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    destFile.delete();
                }
                return destFileUri;
            }
        }

        return null;
    }

    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[]{filePath};
        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        // The cursor is closed on both the found and the not-found paths before the method
        // returns.
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            c.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (c != null) {
            c.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    private static String uniqueFileUri(String directory, String base, String extension) {
        String fileName = base + extension;
        File f = new File(directory, fileName);
        int count = 0;
        while (f.exists()) {
            count++;
            fileName = base + count + extension;
            f = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies an asset packaged with the app to a file.
     *
     * @throws IOException
     */
    private static void copyAsset(AssetFileDescriptor af, File file)
            throws IOException {
        // Streams the asset through an 8 KB buffer until read() returns -1. Both streams are
        // closed in finally, and IOExceptions are logged and rethrown so that exportImage can
        // delete the partial file.
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(af.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int read;
            byte[] buffer = new byte[8192];
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a list position to an asset path by prefixing the gallery folder, e.g. entry "a.jpg"
     * becomes "Photogallery_1599528564_d8deef2927/gallery_2/a.jpg". An empty array entry gives "",
     * which callers treat as "no photo". The position must lie within the array.
     */
    private String getPhotoPath(int position) {
        String retval = "";
        Resources res = this.getResources();
        String[] photoFiles = res.getStringArray(R.array.Photogallery_1599528564_d8deef2927_photo_files);

        if (!"".equals(photoFiles[position])) {
            retval = "Photogallery_1599528564_d8deef2927/" + "gallery_2/" + photoFiles[position];
        }

        return retval;
    }

    /**
     * Runs once write permission is held, either straight from the context menu or after the grant
     * callback.
     */
    private void setWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        // Newer platforms use the "set as" chooser; older ones set the wallpaper directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
            setAsImage(position);
        } else {

            String path = getPhotoPath(position);
            if (path != "") {
                try {
                    // Raised before setStream so the wallpaper-changed broadcast that follows a
                    // success produces the toast.
                    wallpaperPending = true;
                    InputStream inputStream = this.getResources().getAssets().open(path);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    this.getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Lowered on failure so a later wallpaper change from elsewhere is not
                    // reported as this one's success.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Exports the photo, gets a media-store Uri for the copy and offers it through an
     * ACTION_ATTACH_DATA chooser with read and write grants, so the user can pick a wallpaper or
     * other target. If no activity accepts the intent, it uses WallpaperHelper's fallback when one
     * exists, otherwise it sets the wallpaper directly from the asset stream.
     */
    private void setAsImage(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        String path = getPhotoPath(position);
        if (path != "") {
            // wallpaperEnabled is always true at this point because of the early return, so the
            // export is named "wallpaper".
            Uri exportUri = exportImage(position, wallpaperEnabled);
            Uri uri = findOrInsertMediaUri(this, new File(exportUri.getPath()));
            if (uri != null) {
                Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                attachIntent.setDataAndType(uri, "image/*");
                attachIntent.putExtra("mimeType", "image/*");
                attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                // Needed for the chooser to launch as a new task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                this.getActivityTitleForAnalytics();

                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.showFallback(this);
                    } else {
                        try {
                            if (path != "") {
                                try {
                                    // Same direct path as setWallpaper, including raising the
                                    // pending flag for the receiver's toast.
                                    wallpaperPending = true;
                                    InputStream inputStream = this.getResources().getAssets().open(path);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    try {
                                        wallpaperManager.setStream(inputStream);
                                    } finally {
                                        inputStream.close();
                                    }
                                    this.getActivityTitleForAnalytics();
                                } catch (IOException ioException) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e1) {
                            // no action
                        }
                    }
                }
            } else {
                // Shown when the media store had no row and no row could be added for the exported
                // file.
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the detail screen for the tapped photo. The class is looked up by name, and a
     * ClassNotFoundException is swallowed, so taps then do nothing. CLEAR_TOP reuses an existing
     * detail screen on the back stack, and the screen receives the position as "index_position".
     */
    @Override
    public final void onItemClick(int position) {
        try {
            Intent i = new Intent(this, Class.forName("com.jaldavex.ultraman.wallpapers.Photogallery_1599528564_d8deef2927_Content"));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);

            ActivityLauncher.start(this, i);
        } catch (ClassNotFoundException e) {
            // no action, no valid classname defined
        }
    }

    /**
     * Title used for analytics, taken from the same string resource as the toolbar title.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1599528564_d8deef2927_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity candidates come from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared checker with the "material" key.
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
     * Decodes the context-menu item created by ThumbnailViewHolder. The item id is the photo index
     * and the group id selects the action. Handled groups return true; an id of -1 and unknown
     * groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case -1:
                // Unspecified Item
                break;
            // Identification and handling is based on Context Menu group ids
            default: {
                // get the associated photo index
                int index = item.getItemId();

                switch (item.getGroupId()) {
                    case 1: {
                        // Set Wallpaper
                        if (!wallpaperEnabled) {
                            break;
                        }
                        // Both values are stored before any asynchronous step, so the dialog
                        // callback and onRequestPermissionsResult can pick them up later.
                        permissionRequestCode = 2;
                        pendingWallpaperIndex = index;

                        // Without the permission the request goes out and the wallpaper waits for
                        // onRequestPermissionsResult; with it the wallpaper is set at once.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // We've been denied once before. Explain why we need the permission, then ask again.
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both buttons share this listener; only OK triggers the
                                        // request, and Cancel leaves the pending index unused.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Photogallery_1599528564_d8deef2927.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }

                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, buttonListener)
                                        .setNegativeButton(android.R.string.cancel, buttonListener)
                                        .create()
                                        .show();
                            } else {
                                // Request code 2 matches the case handled in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            this.setWallpaper(pendingWallpaperIndex);
                        }
                    }
                    break;

                    // Group 2 has no action but still counts as handled.
                    case 2:
                        break;

                    case 3: {
                        // Share the photo through the app's asset content provider.
                        Intent intent = null;
                        if (shareEnabled) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            // The share Uri's path is the asset path inside the app, served under
                            // the provider authority given in the string.
                            String imagePath = getPhotoPath(index);
                            if (imagePath != "") {
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.jaldavex.ultraman.wallpapers.provider.FileAssetProvider/" + imagePath));
                                intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }
                        // No chooser opens when sharing is off or the photo entry is empty.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                    default:
                        return super.onContextItemSelected(item);
                }
                return true;
            }

        }

        return super.onContextItemSelected(item);
    }

    /**
     * Registers the wallpaper receiver, builds the thumbnail list, and loads the ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Display display;

        super.onCreate(savedInstanceState);

        final IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; every onCreate registers it once.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        // Only needs to be retrieved once
        if (columns == -1) {
            columns = ColumnCalculator.getColumnCount(this);
        }

        this.setToolbarTitle(R.string.Photogallery_1599528564_d8deef2927_activity_title);
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        if (recyclerView != null) {
            // The recycler view is set up only when the layout provides it.
            display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Ensure that there are enough columns of photos. At least 3 columns
            // should be loaded at all zoom levels
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            // Adds a column when the division left a remainder, so thumbnails shrink to fill the
            // width rather than leaving a gap.
            if (spanCount < ((double) display.getWidth()) / thumbnailSize) {
                spanCount++;
            }
            thumbnailSize = display.getWidth() / spanCount;

            // Item size does not depend on content, since every cell uses the same thumbnailSize.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }

                case 1: {
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                }

                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);

            // Create the thumbnail adapter for the RecyclerView
            adapter = new GalleryAdapter(this, thumbnailSize, this);

            // Set the Grid divider decoration if we're using a grid
            if (layoutType == 1) {
                // Spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            // Set the adapter
            recyclerView.setAdapter(adapter);
        }

        // Loads the ad into the content ad container.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the ad into the same container again when the delayed ad load fires.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resumes the wallpaper action for pendingWallpaperIndex only when code 2 comes back granted.
     * A denial or cancellation does nothing, and other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setWallpaper(pendingWallpaperIndex);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Supplies the layout that onCreate searches for the recycler view and the ad container.
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending. Any
     * wallpaper-changed broadcast received while the flag is up counts as success.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Feeds thumbnails to the RecyclerView. File names come from the photo_index_files array, and
     * asset paths are built with the same folder prefix that getPhotoPath uses. Images come
     * through the ImageLoader from ImageLoader.getInstance.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        int fileArrayId = R.array.Photogallery_1599528564_d8deef2927_photo_index_files;
        Resources resources;
        String photoFiles[];
        private ImageLoader imageLoader = null;
        private int thumbnailSize;
        private ItemClickListener itemClickListener;

        public GalleryAdapter(Context context, int thumbSize, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // The array is read once here, so the item count stays fixed for the adapter's
            // lifetime.
            photoFiles = resources.getStringArray(fileArrayId);
            thumbnailSize = thumbSize;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) viewHolder;
            if (thumbnailViewHolder != null && thumbnailViewHolder.thumbnail != null) {

                // The position indexes the adapter's own array, which getItemCount bounds.
                String path = "Photogallery_1599528564_d8deef2927/" + "gallery_2/" + photoFiles[position];
                final ImageLoadCallback callback = new ImageLoadCallback(thumbnailViewHolder.thumbnail, path);
                // The view is tagged with its path before loading. If loadThumbnail hands back a
                // drawable at once, it is shown and the tag cleared; otherwise the tag stays and
                // the callback, built with this view and path, handles the later result.
                thumbnailViewHolder.thumbnail.setTag(path);
                final BitmapDrawable image = imageLoader.loadThumbnail(path, callback);
                if (image != null) {
                    thumbnailViewHolder.thumbnail.setImageDrawable(image);
                    thumbnailViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

            // Each cell is inflated from the grid entry layout and given the shared size and click
            // listener.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, thumbnailSize, itemClickListener);
        }

        /**
         * Gives each thumbnail a square thumbnailSize-by-thumbnailSize size and passes taps to the
         * ItemClickListener. Its context menus carry the item index and action group that
         * onContextItemSelected decodes.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailViewHolder(View itemView,
                                       int thumbnailSize,
                                       ItemClickListener itemClickListener) {
                super(itemView);

                this.clickListener = itemClickListener;
                itemView.setOnClickListener(this);

                // Rows get a long-press menu only when at least one menu action is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // Reads the position at click time, so it reflects the current adapter
                    // position, not the one at bind time.
                    int index = getAdapterPosition();
                    clickListener.onItemClick(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 (wallpaper) and group 3 (share) match the cases in
                    // onContextItemSelected. The photo index goes into the item id, with order 0
                    // for both items.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
