/*
 * Shows a grid, or a list, of photo thumbnails taken from the app's bundled assets, and lets the
 * user open a photo, share it, or set it as the wallpaper. onCreate sizes square thumbnails from
 * the display and builds the layout manager and the adapter. The adapter's holders pass taps to
 * onItemClick and build a context menu whose group id holds the action and whose item id holds the
 * photo position; onContextItemSelected reads both back. For the wallpaper action, write
 * permission is checked first, and the flow resumes in onRequestPermissionsResult with the saved
 * selectedPosition. The wallpaper is set either through a system "attach data" chooser on a saved
 * copy, or by streaming the asset into WallpaperManager. The wallpaperPending flag links that
 * direct path to the receiver registered in onCreate, which shows a success toast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
 * The activity passes itself to the adapter as the ItemClickListener, so thumbnail taps come back
 * to onItemClick.
 */
public class Photogallery_1599528562_87d62ee192 extends AndromoActivity implements ItemClickListener {

  /**
   * Static because the static nested holder reads it as well to decide which context menu entries
   * to offer.
   */
  private static boolean wallpaperAllowed;
  private static boolean shareAllowed;
  private static AndromoActivity.ParentChecker navigationHelper;
  static {
    // Evaluated once when the class loads, so a later change to the feature flag is not seen until
    // the process restarts.
    wallpaperAllowed = !FeatureFlags.isWallpaperDisabled();
    // Always true here, so the share entry is always offered.
    shareAllowed = true;
    navigationHelper = new AndromoActivity.ParentChecker();
  }

  protected RecyclerView recyclerView;

  /**
   * -1 marks "not yet computed"; onCreate fills it once from ColumnCalculator.
   */
  int columns = -1;
  /**
   * Holds 2, the same request code that onRequestPermissionsResult handles. The rationale dialog
   * reads it later, when the user confirms.
   */
  int pendingPermissionRequest; // set this when requesting a permission
  /**
   * Photo position saved before asking for permission, so the wallpaper action can resume with it
   * after the asynchronous permission result.
   */
  private int selectedPosition;
  private int listPosition = -1;
  /**
   * Set just before a direct WallpaperManager write and cleared on failure. The receiver shows the
   * success toast only while it is true, then clears it.
   */
  private boolean wallpaperPending = false;

  protected RecyclerView.LayoutManager layoutManager;
  /**
   * An inner, non-static receiver, so it reads and clears this activity's wallpaperPending. It is
   * registered in onCreate and unregistered in onDestroy.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
  PhotoIndexAdapter adapter;

  // Edge length in pixels of each square thumbnail, computed in onCreate
  private int thumbnailSize = 0;

  /**
   * Grid column count, derived in onCreate so that thumbnails fill the screen width.
   */
  private int columnCount = 0;

  // Layout manager for the index view: 0 = linear list, 1 = grid
  private int layoutType = 1;

  private Uri saveImageToGallery(int position, boolean forWallpaper) {
    Uri result = null;
    String photoPath = getPhotoPath(position);
    if (!photoPath.equals("")) {
      File newFile = null;
      Uri photoUri = Uri.parse(photoPath);
      if (photoUri != null) {
        String sFileName = photoUri.getLastPathSegment();
        // Takes everything from the last dot onward, dot included, e.g. "a.png" gives ".png".
        String sPhotoExt = sFileName.substring(sFileName.lastIndexOf("."));
        String sSaveFileName = null;
        String sExt = null;

        if (forWallpaper) {
          if (sFileName != null && !"".equals(sFileName)) {
            sExt = sFileName.substring(sFileName.lastIndexOf("."));
            sFileName = "wallpaper";
          } else {
            sFileName = "wallpaper";
            sExt = ".jpg";
          }
        } else {
          if (sFileName == null || "".equals(sFileName)) {
            sFileName = "image";
            sExt = ".jpg";
          } else {
            sExt = sPhotoExt;
          }
        }

        File rootDir = null;
        // From Froyo on, the public Pictures directory comes from the platform; older builds
        // assemble the same path by hand under external storage.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
          rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                  File.separator + "Ultraman Wallpaper HD");
        } else {
          rootDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES
                  + File.separator + "Ultraman Wallpaper HD");
        }
        // Creates the folder tree on the first save.
        if ( !rootDir.exists() ) {
          rootDir.mkdirs();
        }

        String savePath = rootDir.getAbsolutePath();
        if (savePath != null) {
          sSaveFileName = uniqueFilePath(savePath, sFileName, sExt);
        }

        if (sSaveFileName != null) {
          Uri saveUri = Uri.parse(sSaveFileName);
          if (saveUri != null) {
            newFile = new File(saveUri.getPath());
          }
          result = saveUri;
        }

        if (newFile != null) {
          try {
            // The asset is opened as a file descriptor, so the copy reads its raw bytes straight
            // from the APK.
            copyAssetToFile(getResources().getAssets().openFd(photoPath), newFile);
            // The scan broadcast lets the media store and gallery apps pick up the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
          } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial copy so a later save can reuse the name.
            newFile.delete();
          }

        }
      }
    }
    return result;
  }

  /**
   * Looks up the media store row whose DATA column equals this absolute path. If there is no such
   * row and the file exists, a row is inserted. Returns null if the file is absent.
   */
  private static Uri findOrInsertMediaUri(Context context, File imagePath) {
    // The DATA column is compared by exact string equality, so the absolute path must match the
    // stored path character for character.
    final String filePath = imagePath.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[] {MediaStore.Images.Media._ID},
              MediaStore.Images.Media.DATA + "=? ",
              new String[] {filePath}, null);

    if (cursor != null && cursor.moveToFirst()) {
      // Only the first matching row is used; its _ID is appended to the images content Uri to form
      // the item's content Uri.
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else {
      if (cursor != null) {
        cursor.close();
      }
      if (imagePath.exists()) {
        // Not found in the media store yet
        ContentValues values = new ContentValues();
        // Only the path is supplied; the media provider fills the other columns for the new row.
        values.put(MediaStore.Images.Media.DATA, filePath);

        //Insert the image in the media store
        return context.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
    }
    return null;
  }

  private static String uniqueFilePath(String sSavePath, String sFileName, String sExt) {
    String sName = sFileName + sExt;
    File file = new File(sSavePath, sName);
    int i = 0;
    while (file.exists()) {
      sName = sFileName + ++i + sExt;
      file = new File(sSavePath, sName);
    }
    return "file://" + sSavePath + File.separator + sName;
  }

  /**
   * Streams the asset into saveFile in 8 KB chunks. Both streams are closed in the finally block,
   * and any IOException is logged and rethrown so the caller can delete the incomplete file.
   */
  private static void copyAssetToFile(AssetFileDescriptor aFileDescriptor,
          File saveFile) throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      byte[] buf = new byte[8192];
      inputStream = new BufferedInputStream(aFileDescriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(saveFile));
      int len = 0;
      // read returns -1 at end of stream, and a short read writes only its first len bytes.
      while ((len = inputStream.read(buf)) != -1) {
        outputStream.write(buf, 0, len);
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
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Turns a position into an asset path inside the fixed gallery folder, using the photo_files
   * array. It returns "" when that entry is empty, and the position must be within the array's
   * bounds. Example: entry "b.jpg" gives "Photogallery_1599528562_87d62ee192/gallery_1/b.jpg".
   */
  private String getPhotoPath(int position){
    Resources res = getResources();
    String[] photoFiles = res.getStringArray(R.array.Photogallery_1599528562_87d62ee192_photo_files);
    String result = "";
    if (!"".equals(photoFiles[position])) {
      result = "Photogallery_1599528562_87d62ee192/gallery_1" + "/" + photoFiles[position];
    }
    return result;
  }

  /**
   * From Gingerbread on, or when WallpaperHelper prefers it, this hands off to the chooser flow.
   * Otherwise it streams the asset straight into WallpaperManager.
   */
  private void setAsWallpaper(int position) {
    if (wallpaperAllowed) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
          || WallpaperHelper.prefersChooser()) {
        setAsWallpaperViaChooser(position);
      } else {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
          try {
            // Raised before setStream so the wallpaper-changed broadcast that follows finds it set
            // and shows the success toast.
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open(photoPath);
            WallpaperManager wpManager = WallpaperManager.getInstance(Photogallery_1599528562_87d62ee192.this);
            try {
              wpManager.setStream(is);
            } finally {
              // The asset stream is closed even when setStream throws, and the IOException still
              // reaches the outer catch.
              is.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            // Cleared on failure so a later, unrelated wallpaper change does not show a success
            // toast.
            wallpaperPending = false;
            Toast.makeText(Photogallery_1599528562_87d62ee192.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Saves a copy of the photo, gets a media-store content Uri for it, and offers an
   * ACTION_ATTACH_DATA chooser so the user picks the app that applies it. The content Uri and the
   * grant flags let the chosen app open the image.
   */
  private void setAsWallpaperViaChooser(int position) {
    if (wallpaperAllowed) {
      String photoPath = getPhotoPath(position);
      if (photoPath != "") {
        Uri uri = saveImageToGallery(position, wallpaperAllowed);
        File imageFile = new File(uri.getPath());
        Uri mediaUri = findOrInsertMediaUri(this, imageFile);
        // A null media Uri, meaning the saved file is absent, ends in the failure toast at the end
        // of this branch.
        if (mediaUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(mediaUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooser = Intent.createChooser(intent,
                  getString(R.string.set_as_chooser_title));
          // NEW_TASK starts the chosen app in its own task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException e) {
            // No app can handle the chooser; fall back to setting the wallpaper directly
            if (WallpaperHelper.hasFallback())
            {
              // When no activity can handle the chooser, WallpaperHelper's fallback UI is used if
              // it has one; otherwise the asset is streamed directly, as in setAsWallpaper.
              WallpaperHelper.showFallback(this);
            }
            else
            {
              try
              {
                if (photoPath != "") {
                  try {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(photoPath);
                    WallpaperManager wpManager = WallpaperManager.getInstance(Photogallery_1599528562_87d62ee192.this);
                    try {
                      wpManager.setStream(is);
                    } finally {
                      is.close();
                    }
                    getActivityTitleForAnalytics();
                  } catch (IOException exception) {
                    wallpaperPending = false;
                    Toast.makeText(Photogallery_1599528562_87d62ee192.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              }
              catch (NullPointerException ex)
              {
              }
            }
          }
        } else {
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  @Override
  public final void onItemClick(int position) {
    try {
        Class<?> activity = Class.forName("com.jaldavex.ultraman.wallpapers.Photogallery_1599528562_87d62ee192_Content");
        Intent intent = new Intent(this, activity);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index_position", position);

        ActivityLauncher.start(this, intent);
      } catch (ClassNotFoundException ex) {
      }

  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1599528562_87d62ee192_activity_title);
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
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // Asks the shared static ParentChecker whether the parent screen can be reached, passing the
    // "material" key.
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

  /**
   * The item id holds the photo position and the group id holds the action: 1 sets the wallpaper,
   * 3 shares, and 2 is consumed without doing anything. An id of -1 (the holder's position when it
   * has none) goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    final int position = item.getItemId();

    if (position == -1) {
      return super.onContextItemSelected(item);
    }

    switch (item.getGroupId()) {
    case 1:
      if (wallpaperAllowed) {
        // Stores the request code before any branch, so the rationale dialog's later callback
        // sends the same code.
        pendingPermissionRequest = 2;
        selectedPosition = position;
        // With permission already granted, the wallpaper is set at once. Otherwise either a
        // rationale dialog or a direct request follows, and the result arrives in
        // onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String str = getString(R.string.file_save_permission_request);
            new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(str)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                // Only the positive button starts the system permission request.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  ActivityCompat.requestPermissions(Photogallery_1599528562_87d62ee192.this,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                }
              }})
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              // Cancelling the rationale dialog leaves the wallpaper unchanged.
              @Override
              public final void onClick(DialogInterface dialog, int which) {
              }})
            .create()
            .show();
          } else {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
          }
        } else {
          setAsWallpaper(selectedPosition);
        }
      }
      return true;

    case 2:
      return true;

    // Shares through a content Uri that combines the app's file-asset provider authority with the
    // asset path. The MIME type is always image/jpeg, whatever the file's extension.
    case 3:
      if (shareAllowed) {
        Intent shareIntent = null;
        if (shareAllowed) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
              intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://com.jaldavex.ultraman.wallpapers.provider.FileAssetProvider/" + photoPath));
              shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
      }
      return true;
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered for the whole activity lifetime so that a wallpaper change finishing after a
    // direct set is still seen; onDestroy unregisters it.
    registerReceiver(wallpaperChangeReceiver, filter);

    if (columns == -1) {
      columns = ColumnCalculator.getColumnCount(this);
    }

    setToolbarTitle(R.string.Photogallery_1599528562_87d62ee192_activity_title);
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    if (recyclerView != null) {
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / thumbnailSize;
      if ( columnCount < (double) display.getWidth() / thumbnailSize ) {
        columnCount = columnCount + 1;
      }
      thumbnailSize = display.getWidth() / columnCount;
      recyclerView.setHasFixedSize(true);
      switch (layoutType) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }
      recyclerView.setLayoutManager(layoutManager);
      adapter = new PhotoIndexAdapter(this, thumbnailSize, this);
      // Spacing decoration applies only to the grid layout.
      if (layoutType == 1) {
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }
      recyclerView.setAdapter(adapter);
    }
    // Fills the ad container; onDelayedAdLoad repeats this into the same layout.
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    // Be sure to call the super class.
    super.onPause();
  }

  /**
   * Only request code 2 is handled here; other codes go to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
          int[] grantResults) {
    switch(requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Resumes with the position saved before the request, because the permission callback
          // carries no photo position.
          setAsWallpaper(selectedPosition);
        }
        break;
      }
      default:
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
   * Fires on every system wallpaper change, but shows the success toast only when this activity
   * raised wallpaperPending.
   */
  final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Static adapter that reads the photo_index_files array once in its constructor; the item count
   * is that array's length. Thumbnails come from photo_index_files, while actions resolve the same
   * position through photo_files.
   */
  public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

    /**
     * Holds one square thumbnail view and turns clicks and long presses into listener calls or
     * context menu entries.
     */
    public static final class ThumbnailHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
      // A reference to the ImageView showing the thumbnail image
      ImageView thumbnail = null;
      private ItemClickListener listener;

      /**
       * Initialize the holder view elements.
       *
       * @param itemView the View for this holder
       * @param itemWidth the desired width and height in pixels
       * @param listener listener to receive click notifications
       */
      public ThumbnailHolder(View itemView, int itemWidth, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        // The context menu is attached only when at least one action is enabled, so no empty menu
        // appears.
        if (wallpaperAllowed || shareAllowed) {
          itemView.setOnCreateContextMenuListener(this);
        }
        thumbnail  = (ImageView) itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Fixes the thumbnail to an itemWidth by itemWidth square, matching the size computed in
          // onCreate.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        }
      }

      @Override
      public final void onClick(View view) {
        if (listener != null) {
          // The position is read at click time, so it reflects changes to the data set made since
          // the holder was bound.
          int position = getAdapterPosition();
          listener.onItemClick(position);
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu,
              View view, ContextMenu.ContextMenuInfo menuInfo) {
        int position = getAdapterPosition();

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed) {
          // The group id 1 or 3 names the action and the item id carries the position;
          // onContextItemSelected decodes both.
          menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
          menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
        }
      }
    }

    private final LayoutInflater inflater;
    Resources resources;
    private ImageLoader imageCache = null;
    private ItemClickListener clickListener;
    private int thumbSize;
    String[] photoFiles;
    int photoIndexFilesRes = R.array.Photogallery_1599528562_87d62ee192_photo_index_files;

    public PhotoIndexAdapter(Context context, int thumbnailWidthPixels,
        ItemClickListener listener) {
      inflater = LayoutInflater.from(context);
      imageCache = ImageLoader.getInstance(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(photoIndexFilesRes);

      thumbSize = thumbnailWidthPixels;
      clickListener = listener;
    }

    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ThumbnailHolder thisHolder = (ThumbnailHolder) holder;
      if (thisHolder != null && thisHolder.thumbnail != null) {
        String thumbFile;
        String photoPath = "Photogallery_1599528562_87d62ee192/gallery_1";
        String photoFile = photoFiles[position];
        thumbFile = photoPath + "/" + photoFile;
        ImageLoadCallback callback = new ImageLoadCallback(thisHolder.thumbnail, thumbFile);

        // Set the thumbnail and submit the loading request
        thisHolder.thumbnail.setTag(thumbFile);  // To be used for finding the view after loading
        // A non-null result means the drawable was ready at once. It is bound directly and the tag
        // is cleared, since no later load is awaited for this view.
        BitmapDrawable thumb = imageCache.loadThumbnail(thumbFile, callback);

        // If the loader returned a drawable right away, bind it to the view
        if (thumb != null) {
          thisHolder.thumbnail.setImageDrawable(thumb);
          thisHolder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflates with the parent but without attaching, so RecyclerView adds the view itself and
      // the parent's layout params still apply.
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.index_grid_entry, parent, false);
      return new PhotoIndexAdapter.ThumbnailHolder(itemView, thumbSize, clickListener);
    }

  }
}
