/*
 * Shows the bundled gallery images as a thumbnail grid, opens a detail screen when one is tapped,
 * and offers a long-press menu to set an image as wallpaper or share it. A tap goes through
 * onItemClick to the detail activity. The wallpaper menu entry goes through onContextItemSelected,
 * which checks the storage write permission and then calls applyWallpaper, either at once or later
 * from onRequestPermissionsResult. applyWallpaper either streams the asset straight to
 * WallpaperManager, or copies it to public picture storage, registers it in the media store and
 * offers a "Set as" chooser. selectedPosition carries the chosen item across the permission
 * request, and wallpaperSetPending ties a direct wallpaper set to the receiver that confirms it
 * with a toast.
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
import android.provider.MediaStore.Images.Media;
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

/**
 * Activity showing the photo grid of the gallery_0 index.
 */
public class Photogallery_1599528561_4a654db7a9 extends AndromoActivity implements ItemClickListener {
    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the "material"
     * parent can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * -1 means the column count has not been computed yet; onCreate fills it once.
     */
    int columns = -1;

    /**
     * Read once when the class loads. It is static so the static nested PhotoViewHolder can read
     * it when it decides which context menu entries to add.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    /**
     * Never reassigned in this class, so the share entry and its handler are always active.
     */
    private static boolean shareEnabled = true;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    // Position of the image being saved/applied as wallpaper.
    private int selectedPosition;

    // Set while a wallpaper change initiated here has not been confirmed yet.
    private boolean wallpaperSetPending = false;
    /**
     * Kept in a field so that onDestroy unregisters the same object that onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Side length in pixels of each square thumbnail, computed in onCreate and handed to the
     * adapter.
     */
    private int thumbSize = 0;

    private int columnCount = 0;

    // 0 = list, 1 = grid
    private int layoutType = 1;

    // Request code used when asking for the storage permission.
    int pendingRequestCode;

    /**
     * Looks up the external images table for a row whose DATA column equals the file's absolute
     * path, and builds a content URI by appending that row's id, so id 42 gives
     * EXTERNAL_CONTENT_URI/42. If no row matches and the file exists on disk, it inserts a row
     * holding only the path and returns the new URI. It returns null when the query finds nothing
     * and either the file is missing or the insert returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(
                Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID},
                Media.DATA + "=? ", new String[]{filePath}, null);

        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int mediaStoreId = cursor.getInt(cursor.getColumnIndex(Media._ID));
                uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaStoreId));
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }

        // The exists check keeps a row from being inserted for a file that was never written.
        if (uri == null && file.exists()) {
            ContentValues values = new ContentValues();
            values.put(Media.DATA, filePath);
            uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    private Uri prepareWallpaperFile(int position, boolean filenameFormat) {
        // Prepare the data file with the correct file name for the given position.
        String assetImagePath = getAssetPath(position);

        File fs = null;
        if (assetImagePath != "") {
            Uri assetImageURI = Uri.parse(assetImagePath);
            String extension;
            String fileName;
            if (assetImageURI != null) {
                fileName = assetImageURI.getLastPathSegment();
                // The extension keeps its dot, so "shot.png" gives ".png".
                extension = fileName.substring(fileName.lastIndexOf("."));

                if (filenameFormat) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File dir;
                // From FROYO on, the platform's public Pictures directory is used. Older levels
                // build the same layout by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Ultraman Wallpaper HD");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Ultraman Wallpaper HD");
                }
                // The folder is created on first use so that uniqueFileUrl and the copy have a
                // parent directory.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String filePath = dir.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFileUrl(filePath, fileName, extension);
                }

                Uri wallpaperFileUri = null;
                if (filePath != null) {
                    wallpaperFileUri = Uri.parse(filePath);
                    if (wallpaperFileUri != null) {
                        fs = new File(wallpaperFileUri.getPath());
                    }
                }

                if (fs != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetImagePath), fs);
                        // The scan broadcast makes the new image visible to gallery apps and the
                        // media store.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partial file so a truncated image is not left behind.
                        fs.delete();
                    }
                }
                return wallpaperFileUri;
            }
        }
        return null;
    }

    private static String uniqueFileUrl(String path, String fileName, String ext) {
        File file = new File(path, fileName + ext);
        int numb = 0;
        while (file.exists()) {
            numb++;
            file = new File(path, fileName + numb + ext);
        }
        return "file://" + path + File.separator + file.getName();
    }

    /**
     * Streams the asset into the file in 8 KB chunks through buffered streams. It closes the input
     * and then the output in finally, and rethrows any IOException after printing it, so the
     * caller's catch still runs.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File fs) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            // FileOutputStream creates the file, or truncates it if it already exists.
            out = new BufferedOutputStream(new FileOutputStream(fs));

            int count;
            while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output flushes its last buffered bytes; without this,
                    // the tail of the image would be missing from disk.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to the asset path "Photogallery_1599528561_4a654db7a9/gallery_0/<name>"
     * using the photo_files array. An empty entry yields "", which every caller treats as no
     * image. The position comes from the adapter, which lists photo_index_files, so this relies on
     * both arrays keeping the same order and length.
     */
    private String getAssetPath(int position) {
        String assetImagePath = "";
        String[] photoFileNames = getResources().getStringArray(R.array.Photogallery_1599528561_4a654db7a9_photo_files);
        if (!"".equals(photoFileNames[position])) {
            assetImagePath = "Photogallery_1599528561_4a654db7a9/gallery_0/" + photoFileNames[position];
        }
        return assetImagePath;
    }

    /**
     * Sets the wallpaper directly only on SDK levels below 9 when WallpaperHelper does not prefer
     * the "Set as" chooser. Every other case goes through the chooser path.
     */
    private void applyWallpaper(int position) {
        // With wallpaper turned off, nothing happens, even if this is reached from the permission
        // callback.
        if (!wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
            // Set the wallpaper directly instead of offering a "Set as" chooser.
            String assetImagePath = getAssetPath(position);
            if (assetImagePath != "") {
                try {
                    // The flag is raised before setStream, so the wallpaper-changed broadcast that
                    // setStream causes finds it set and shows the success toast.
                    wallpaperSetPending = true;
                    InputStream in = getResources().getAssets().open(assetImagePath);
                    // Set the wallpaper
                    try {
                        WallpaperManager.getInstance(this).setStream(in);
                    } finally {
                        // The asset stream is closed even when setStream throws.
                        in.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException ex) {
                    // Clearing the flag on failure stops a later, unrelated wallpaper change from
                    // showing a success toast.
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            shareOrSetWallpaper(position);
        }
    }

    /**
     * Copies the image to shared storage, gets a media store content URI for it and opens an
     * ACTION_ATTACH_DATA chooser so the user can pick the app that sets it. If no chooser can
     * start, it uses WallpaperHelper's fallback when there is one, and otherwise sets the
     * wallpaper directly the way applyWallpaper's early branch does. A failure toast is shown when
     * no content URI can be obtained.
     */
    private void shareOrSetWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        String assetImagePath = getAssetPath(position);
        if (assetImagePath != "") {
            // wallpaperEnabled is always true here because of the early return, so the copy is
            // named wallpaper<n> with the asset's extension.
            Uri wallpaperFileUri = prepareWallpaperFile(position, wallpaperEnabled);

            // Media store insert
            File wallpaperFile = new File(wallpaperFileUri.getPath());
            Uri wallpaperContentUri = findOrInsertMediaUri(this, wallpaperFile);
            Intent wallpaperIntent;
            if (wallpaperContentUri != null) {

                wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                // A content URI is sent rather than the file path, and the "mimeType" extra
                // repeats the type for receivers that read it from the extras.
                wallpaperIntent.setDataAndType(wallpaperContentUri, "image/*");
                wallpaperIntent.putExtra("mimeType", "image/*");
                // These grant flags let the app the user picks open the content URI.
                wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                String title = getString(R.string.set_as_chooser_title);
                Intent chooserIntent = Intent.createChooser(wallpaperIntent, title);

                // NEW_TASK starts the chosen app in its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // No chooser available: use the fallback picker if there is one, else set the wallpaper directly
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.showFallback(this);
                    } else {
                        try {
                            if (assetImagePath != "") {
                                try {
                                    wallpaperSetPending = true;
                                    InputStream in = getResources().getAssets().open(assetImagePath);
                                    // Set the wallpaper
                                    try {
                                        WallpaperManager.getInstance(this).setStream(in);
                                    } finally {
                                        in.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException ex) {
                                    wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                            // Ignored
                        }
                    }
                }
            } else {
                // Without a media store URI, the chooser has nothing to open.
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Resolves the detail activity by name at run time and starts it with the tapped position in
     * "index_position". CLEAR_TOP brings an existing instance of it to the front instead of
     * stacking another. If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void onItemClick(int position) {
        Class detailViewClass = null;
        try {
            detailViewClass = Class.forName("com.jaldavex.ultraman.wallpapers.Photogallery_1599528561_4a654db7a9_Content");
            Intent i = new Intent(this, detailViewClass);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            i.putExtra("index_position", position);
            ActivityLauncher.start(this, i);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1599528561_4a654db7a9_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the "material" key.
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
     * The item id carries the adapter position that onCreateContextMenu stored, and the group id
     * picks the action: 1 sets the wallpaper and 3 shares. An id of -1 is RecyclerView's
     * no-position value, and the base class handles it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1://Wallpaper
                if (wallpaperEnabled) {
                    // 2 is the request code used on both permission paths below, and
                    // onRequestPermissionsResult matches it.
                    pendingRequestCode = 2;
                    // The position is saved because, when a permission prompt is needed, the
                    // result arrives later in a separate callback.
                    selectedPosition = position;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The rationale dialog appears only when the system reports that the user
                        // has already denied the permission once.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String rationale = getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener approve = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both buttons share this listener; only OK requests the
                                    // permission, and Cancel just closes the dialog.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Photogallery_1599528561_4a654db7a9.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                    }
                                }
                            };

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                            dialogBuilder.setMessage(rationale)
                                    .setPositiveButton(android.R.string.ok, approve)
                                    .setNegativeButton(android.R.string.cancel, approve)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is applied right away.
                        applyWallpaper(selectedPosition);
                    }
                }
                break;
            case 3://Share
                if (shareEnabled) {
                    Intent i = null;
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String assetImagePath = getAssetPath(position);
                        if (assetImagePath != "") {
                            // The image is shared as a content URI of FileAssetProvider with the
                            // asset path appended, so the receiving app reads it from the bundled
                            // assets and nothing is copied to storage.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.jaldavex.ultraman.wallpapers.provider.FileAssetProvider/" + assetImagePath));
                            i = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    // Show the chooser
                    if (i != null) startActivity(i);
                }
                break;
            // Group 2 is consumed without doing anything.
            case 2:
                break;
            default:
                // Groups not created by this screen go to the base class.
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Registers the wallpaper-changed receiver, computes the thumbnail size and column count from
     * the display, and sets up the RecyclerView with a grid layout, spacing and the photo adapter.
     * It then loads the ad into contentAdLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // columns stays -1 until the first onCreate, so ColumnCalculator.getColumnCount runs only once
        // per instance.
        if (columns == -1) {
            // The value goes to columns but does not drive the grid, which uses columnCount below.
            columns = ColumnCalculator.getColumnCount(this);
        }

        setToolbarTitle(R.string.Photogallery_1599528561_4a654db7a9_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (null != recyclerView) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Set the vertical count for the adaptive layout.
            int verticalCount = 3;
            // The side is a third of the shorter screen edge. Portrait 1080x1920 gives min(360,
            // 640) = 360 and 1080 / 360 = 3 columns. Landscape 1920x1080 gives 360, and since 1920
            // / 360 is 5.33, the integer 5 becomes 6 columns.
            thumbSize = Math.min(display.getWidth() / verticalCount, display.getHeight() / verticalCount);
            columnCount = display.getWidth() / thumbSize;

            // Add a column when the width is not an exact multiple of the thumbnail size.
            if (columnCount < (double) display.getWidth() / thumbSize) {
                columnCount++;
            }
            // Recomputed so the columns fill the width exactly: 1920 / 6 = 320 in the landscape
            // case, and 1080 / 3 = 360 in portrait.
            thumbSize = display.getWidth() / columnCount;

            // Tells RecyclerView that adapter changes never resize the view itself, which lets it
            // skip a relayout of the whole list.
            recyclerView.setHasFixedSize(true);

            // layoutType is always 1 here, so a grid with columnCount spans is built.
            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this, thumbSize, this);

            // Spacing is added only for the grid layout.
            if (layoutType == 1) {
                RecyclerView.ItemDecoration itemDecoration =
                        new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The ad is loaded again when the base class signals a delayed ad load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate; without it the activity would stay
        // registered after it is destroyed.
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

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 2, the wallpaper request, is handled here; other codes go to the base class.
        if (requestCode == 2) {
            // grantResults can be empty when the request is interrupted, which is why the length
            // is checked before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(selectedPosition);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Lists the images named in photo_index_files and binds each one's thumbnail through
     * ImageLoader. It is static and takes the context, size and click listener through its
     * constructor instead of using the activity's fields.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        Resources res;
        int photoArrayResId = R.array.Photogallery_1599528561_4a654db7a9_photo_index_files;
        String[] photoFileNames;
        private ItemClickListener clickListener;
        private int thumbSize;

        public PhotoAdapter(Context context, int size, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);

            res = context.getResources();
            // The item count is fixed when the adapter is built.
            photoFileNames = res.getStringArray(photoArrayResId);
            thumbSize = size;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            BitmapDrawable drawable;
            String imagePath;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    imagePath = "Photogallery_1599528561_4a654db7a9/gallery_0/" + photoFileNames[position];
                    ImageLoadCallback callback = new ImageLoadCallback(photoHolder.thumbnail, imagePath);
                    // The tag records which asset path this recycled view is waiting for; the view
                    // and path also go to the callback.
                    photoHolder.thumbnail.setTag(imagePath);
                    drawable = imageLoader.loadThumbnail(imagePath, callback);
                    // When loadThumbnail returns a drawable at once, it is shown immediately and
                    // the waiting tag is cleared.
                    if (drawable != null) {
                        photoHolder.thumbnail.setImageDrawable(drawable);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each holder gets the square size and the listener, which is the activity.
            return new PhotoViewHolder(v, thumbSize, clickListener);
        }

        /**
         * Holds one grid cell. It forwards taps to the click listener and builds the long-press
         * menu whose group and item ids onContextItemSelected decodes.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickHandler;

            public PhotoViewHolder(View view, int size, ItemClickListener handler) {
                super(view);
                clickHandler = handler;

                view.setOnClickListener(this);
                // The context menu is attached only when at least one of its actions is on.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The thumbnail is forced to a size×size square, which makes the grid cells
                    // square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickHandler != null) {
                    // getAdapterPosition can be -1 while the layout is changing; that value is
                    // passed on unchanged.
                    int position = getAdapterPosition();
                    clickHandler.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each entry's item id, and the group id (1 or 3) names the
                // action for onContextItemSelected.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class, so it can read and clear the activity's wallpaperSetPending flag.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only wallpaper changes made by the direct set path raise the flag, so changes from
            // other apps or from the chooser path show no toast.
            if (wallpaperSetPending) {
                // Make sure it only gets displayed once
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
