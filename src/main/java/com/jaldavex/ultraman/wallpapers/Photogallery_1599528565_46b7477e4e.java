package com.jaldavex.ultraman.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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

/**
 * Grid of photo thumbnails read from app assets; a long press offers set-as-wallpaper and share,
 * and a tap opens the full photo view.
 */
public class Photogallery_1599528565_46b7477e4e extends AndromoActivity
    implements ItemClickListener {
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  int initialColumns = -1;
  protected RecyclerView recyclerView;
  Photogallery_1599528565_46b7477e4e.PhotoAdapter photoAdapter;
  protected RecyclerView.LayoutManager layoutManager;
  int permissionRequestCode;
  private int selectedPosition;
  /**
   * Static, so every instance and the view holders read the same flag, which is fixed once the
   * class loads.
   */
  private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private static boolean shareEnabled = true;
  private int savedPosition = -1;
  /**
   * Set just before a direct wallpaper write and cleared by the change receiver, so the success
   * toast only shows for a change this screen started.
   */
  private boolean wallpaperSetPending = false;
  private int thumbnailSize = 0;
  private int columnCount = 0;
  private int layoutType = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy; the two calls must stay paired or the
    // receiver leaks or unregister throws.
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangeReceiver, intentFilter);

    if (initialColumns == -1) {
      initialColumns = ColumnCalculator.getColumnCount(this);
    }

    setToolbarTitle(R.string.Photogallery_1599528565_46b7477e4e_activity_title);

    recyclerView = (RecyclerView) findViewById(R.id.recycler);

    if (recyclerView != null) {
      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // The cell starts at a third of the shorter screen side, so a portrait screen gets at least
      // three columns.
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / thumbnailSize;
      // Rounds the column count up when the width does not divide evenly. Example: width 1080 and
      // height 1920 give size 360 and 3 columns exactly; with a size of 350 it would be 3.08, so 4
      // columns.
      if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
        columnCount++;
      }

      // Recomputed so the columns fill the width exactly, e.g. 1080 / 4 = 270.
      thumbnailSize = display.getWidth() / columnCount;

      recyclerView.setHasFixedSize(true);

      switch (layoutType) {
        case 0:
          // Create a single-column list layout.
          layoutManager = new LinearLayoutManager(this);
          break;

        case 1:
          // Create a grid layout.
          layoutManager = new GridLayoutManager(this, columnCount);
          break;

        default:
          // Create a single-column list layout.
          layoutManager = new LinearLayoutManager(this);
          break;
      }

      recyclerView.setLayoutManager(layoutManager);

      photoAdapter = new PhotoAdapter(this, thumbnailSize /* size */, this /* clickListener */);
      if (layoutType == 1) {
        // Spacing is only added for the grid, matching layoutType 1 above.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }

      recyclerView.setAdapter(photoAdapter);
    }
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1599528565_46b7477e4e_activity_title);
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
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Opens the photo content activity at the specified position to display the specified photo.
   *
   * @param position The position in the full-size photo array of the target image.
   */
  @Override
  public final void onItemClick(int position) {
    try {
      // A missing class is swallowed in the catch below, so the tap then does nothing.
      Class contentClass = Class.forName("com.jaldavex.ultraman.wallpapers.Photogallery_1599528565_46b7477e4e_Content");
      Intent intent = new Intent(this, contentClass);
      // CLEAR_TOP reuses an existing content screen in the back stack instead of stacking another
      // copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position" /* key */, position /* value */);
      ActivityLauncher.start(this, intent);
    } catch (ClassNotFoundException e) {
      // Ignored.
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The menu item id carries the adapter position, set in onCreateContextMenu; the group id
    // picks the action.
    int position = item.getItemId();
    // Checked because a view being removed reports NO_POSITION.
    if (position != RecyclerView.NO_POSITION) {
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
            // Verify that we have write permissions.
            permissionRequestCode = 2;
            // Stored so the grant callback knows which photo to use.
            selectedPosition = position;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
              // Rationale should be displayed if 1) the user has denied the permission request
              // in the past and 2) the user has not selected "Never Ask Again" to disable all
              // future requests for this permission group.
              if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                // Builds an alert dialog which warns the user a second time.
                PermissionRationaleListener rationaleListener = new PermissionRationaleListener(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, rationaleListener)
                    .setNegativeButton(android.R.string.cancel, rationaleListener)
                    .create()
                    .show();
              } else {
                // The user has not yet denied the permission request, or has selected "Never
                // Ask Again". Directly request the permission.
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
              }
              // Consumes the menu event while the permission is pending; the wallpaper is set
              // later from onRequestPermissionsResult.
              return true;
            }
            setAsWallpaper(position);
          }
          return true;

        case 2:
          return true;

        case 3:
          if (shareEnabled) {
            Intent share = null;
            if (shareEnabled) {
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("image/jpeg");

              // Share the asset through the app's file asset provider.
              String path = getPhotoPath(position);
              // This is a reference comparison, so it only matches the literal "" that
              // getPhotoPath returns for an empty file name.
              if (path != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                    "content://com.jaldavex.ultraman.wallpapers.provider.FileAssetProvider/" + path));
                share = Intent.createChooser(shareIntent, getString(R.string.share_using));
              }
            }
            if (share != null) {
              startActivity(share);
            }
          }
          return true;

        default:
          break;
      }
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    // Codes other than 2 are passed to the superclass untouched.
    if (requestCode != 2) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    // An empty result array means the request was cancelled, so nothing is set.
    if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      setAsWallpaper(selectedPosition);
    }
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout);
  }

  /**
   * Copies a photo from the assets folder to the device's pictures folder using a unique file
   * name.
   *
   * @param position The image index position.
   * @param setAsWallpaper If true, the file is named "wallpaper".
   *
   * @return The image URI in the local file system, or null.
   */
  private Uri exportImage(int position, boolean setAsWallpaper) {
    // Access the input file.
    String name;
    String type;
    String path = getPhotoPath(position);

    if (path != "") {
      Uri imageUri = Uri.parse(path);
      if (imageUri != null) {
        name = imageUri.getLastPathSegment();
        // Takes the extension with its dot, for example ".jpg".
        type = name.substring(name.lastIndexOf("."));

        if (setAsWallpaper) {
          if (name != null && !"".equals(name)) {
            type = name.substring(name.lastIndexOf("."));
            name = "wallpaper";
          } else {
            type = ".jpg";
            name = "wallpaper";
          }
        } else {
          if (name != null && !"".equals(name)) {
            // Do nothing.
          } else {
            type = ".jpg";
            name = "image";
          }
        }

        File toPath = null;
        File targetFolder;
        // Uses the public Pictures folder on API 8 and above, and builds the same path by hand
        // below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          targetFolder = new File(Environment.getExternalStoragePublicDirectory(Environment
              .DIRECTORY_PICTURES), File.separator + "Ultraman Wallpaper HD");
        } else {
          targetFolder = new File(Environment.getExternalStorageDirectory() + File.separator +
              "Pictures" + File.separator + "Ultraman Wallpaper HD");
        }

        if (!targetFolder.exists()) {
          targetFolder.mkdirs();
        }

        String dir = targetFolder.getAbsolutePath();
        String target = null;
        if (dir != null) {
          // Adds a number to the name so existing files are never overwritten, giving wallpaper,
          // wallpaper1 and so on.
          target = uniqueFileName(dir, name, type);
        }

        Uri media = null;

        if (target != null) {
          media = Uri.parse(target);
          if (media != null) {
            toPath = new File(media.getPath());
          }
        }

        if (toPath != null) {
          try {
            AssetFileDescriptor inputFd = getResources().getAssets().openFd(path);
            copyAssetToFile(inputFd, toPath);
            // Tells the media scanner about the new file so gallery apps can list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, media);
            sendBroadcast(mediaScanIntent);
          } catch (IOException e) {
            e.printStackTrace();
            toPath.delete();
          }
        }

        // Returned even if the copy failed; the partial copy is deleted, so the URI then names a
        // missing file.
        return media;
      }
    }
    return null;
  }

  /** Finds or inserts the specified file into the device's media store. */
  private static Uri findOrInsertMediaUri(Context context, File toPath) {
    String path = toPath.getAbsolutePath();
    ContentResolver resolver = context.getContentResolver();
    Uri uri = null;

    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
      {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]
        {path}, null);

    // Reuses the existing media row for this path so the same file is not inserted twice.
    if (cursor != null && cursor.moveToFirst()) {
      int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      int id = cursor.getInt(idIndex);
      uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else {
      // Only inserts a new row when the file really exists on disk.
      if (toPath.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    return uri;
  }

  /** Returns a unique file name (in URI format) within the specified directory. */
  private static String uniqueFileName(String dir, String name, String type) {
    int fileIndex = 0;
    String filePath = name + type;
    File file = new File(dir, filePath);
    // Tries name, then name1, name2 and so on until a file name is free.
    while (file.exists()) {
      fileIndex += 1;
      filePath = name + fileIndex + type;
      file = new File(dir, filePath);
    }

    return "file://" + dir + File.separator + filePath;
  }

  /** Copies the asset file specified by srcFileAssetDescriptor to dstFile. */
  private static void copyAssetToFile(
      AssetFileDescriptor srcFileAssetDescriptor, File dstFile)
      throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new BufferedInputStream(srcFileAssetDescriptor.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(dstFile));
      // Transfer bytes from in to out
      byte[] buf = new byte[8192];
      int len;
      // read returns -1 at end of stream; only len bytes are written because the last chunk can be
      // short.
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // Both streams are closed in one try block, so if the input close throws, the output close
      // is skipped.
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

  /** Gets the full asset path of the photo for the given list position. */
  private String getPhotoPath(int position) {
    String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1599528565_46b7477e4e_photo_files);

    String path = "";
    // Throws ArrayIndexOutOfBoundsException if position is beyond the photo_files array.
    String filename = photoFiles[position];
    if (!"".equals(filename)) {
      path = "Photogallery_1599528565_46b7477e4e/gallery_3/" + filename;
    }

    return path;
  }

  /**
   * Sets the specified photo as wallpaper, either directly or through the system's "Set as"
   * chooser.
   *
   * @param position The image index position.
   */
  private void setAsWallpaper(int position) {
    if (wallpaperEnabled) {
      // API 9 and later always go through the chooser; the direct write below only runs on older
      // versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
        attachAsWallpaper(position);
      } else {
        String path = getPhotoPath(position);
        if (path != "") {
          try {
            wallpaperSetPending = true;
            InputStream inputData = getResources().getAssets().open(path);
            WallpaperManager manager = WallpaperManager.getInstance(Photogallery_1599528565_46b7477e4e.this);
            try {
              manager.setStream(inputData);
            } finally {
              inputData.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperSetPending = false;
            Toast.makeText(Photogallery_1599528565_46b7477e4e.this,
                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Exports the image and offers it to the system's "Set as" chooser. If no activity handles the
   * request, the wallpaper is set directly.
   *
   * @param position The image index position.
   */
  private void attachAsWallpaper(int position) {
    if (wallpaperEnabled) {
      String path = getPhotoPath(position);
      if (path != "") {
        // Passes wallpaperEnabled as the flag, which is true here, so the exported copy is named
        // "wallpaper".
        Uri imageUri = exportImage(position, wallpaperEnabled);
        // exportImage can return null, and then getPath throws here.
        Uri media = findOrInsertMediaUri(Photogallery_1599528565_46b7477e4e.this, new File(imageUri.getPath()));

        if (media != null) {
          Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          setAsIntent.setDataAndType(media, "image/*");
          setAsIntent.putExtra("mimeType", "image/*");
          // The grant flags let the chosen app read the media URI.
          setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
          // NEW_TASK lets the picked app run in its own task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException e) {
            // With no app to handle "Set as", a helper fallback is shown if one exists; otherwise
            // the asset is written straight to the wallpaper.
            if (WallpaperHelper.hasFallback()) {
              WallpaperHelper.showFallback(Photogallery_1599528565_46b7477e4e.this);
            } else  {
              try {
                if (path != "") {
                  try {
                    wallpaperSetPending = true;
                    InputStream inputData = getResources().getAssets().open(path);
                    WallpaperManager manager = WallpaperManager.getInstance(Photogallery_1599528565_46b7477e4e.this);
                    try {
                      manager.setStream(inputData);
                    } finally {
                      inputData.close();
                    }
                    getActivityTitleForAnalytics();
                  } catch (IOException ioException) {
                    wallpaperSetPending = false;
                    Toast.makeText(Photogallery_1599528565_46b7477e4e.this,
                        R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException exception) {
                // Do nothing.
              }
            }
          }
        } else {
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /** Adapter that shows the photo thumbnails. */
  public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    // Thumbnail cache used for loading images.
    private ImageLoader thumbnailCache = null;

    // The array resource listing the photo index files.
    int photoArrayResId =
        R.array.Photogallery_1599528565_46b7477e4e_photo_index_files;
    String[] photoFiles;

    private ItemClickListener clickListener;
    private final LayoutInflater inflater;
    private int thumbnailSize;
    Resources resources;

    /** Constructs the PhotoAdapter object. */
    public PhotoAdapter(Context context, int size,
        ItemClickListener clickListener) {
      this.inflater = LayoutInflater.from(context);

      // Set up a new thumbnail cache for loading images.
      thumbnailCache = ImageLoader.getInstance(context);

      // Get system resources and create target list.
      resources = context.getResources();
      photoFiles = resources.getStringArray(photoArrayResId);

      // Set the cell size (width and height).
      this.thumbnailSize = size;

      // Set the click listener.
      this.clickListener = clickListener;
    }

    /**
     * Constructs a new view holder which binds to the index_grid_entry layout resource.
     *
     * <p>Includes support for click handling.
     */
    @Override
    public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
      return new PhotoViewHolder(view, thumbnailSize, clickListener);
    }

    /**
     * Binds the view holder view to the corresponding image at the given position.
     */
    @Override
    public final void onBindViewHolder(PhotoViewHolder holder, int position) {
      if (holder != null && holder.thumbnail != null) {
        // Gets the asset path of the photo.
        String path = "Photogallery_1599528565_46b7477e4e/gallery_3/" + photoFiles[position];

        ImageView thumbnail = holder.thumbnail;
        ImageLoadCallback callback = new ImageLoadCallback(thumbnail, path);
        // The tag marks the path still loading, so a recycled view can tell a stale callback from
        // a current one.
        thumbnail.setTag(path);

        // Use the cached thumbnail right away if there is one.
        BitmapDrawable drawable = thumbnailCache.loadThumbnail(path, callback);
        if (drawable != null) {
          thumbnail.setImageDrawable(drawable);
          // A cache hit clears the tag because no load is pending.
          thumbnail.setTag(null);
        }
      }
    }

    /** Returns the number of items in the list. */
    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }

    /**
     * Provides references to the views used to display each grid cell entry. Also adds
     * click-handling and context menu support.
     */
    public static final class PhotoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
      private ItemClickListener listener;
      ImageView thumbnail = null;

      /** The PhotoViewHolder provides a click listener for each item view. */
      public PhotoViewHolder(View view, int thumbnailSize, ItemClickListener listener) {
        super(view);
        this.listener = listener;
        view.setOnClickListener(this);

        // Create a context menu which corresponds to the imagery capabilities.
        if (Photogallery_1599528565_46b7477e4e.wallpaperEnabled || Photogallery_1599528565_46b7477e4e.shareEnabled) {
          view.setOnCreateContextMenuListener(this);
        }

        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }

      @Override
      public final void onClick(View v) {
        if (listener != null) {
          int position = getAdapterPosition();
          listener.onItemClick(position);
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view,
          ContextMenu.ContextMenuInfo menuInfo) {
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (Photogallery_1599528565_46b7477e4e.wallpaperEnabled) {
          // The group ids 1 and 3 must match the cases in onContextItemSelected, and the item id
          // carries the position.
          menu.add(1, position, 0, R.string
              .photo_context_menu_wallpaper);
        }
        if (Photogallery_1599528565_46b7477e4e.shareEnabled) {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }

  /** Broadcast receiver that fires whenever the system changes the wallpaper. */
  final class WallpaperChangeReceiver extends BroadcastReceiver {
    private WallpaperChangeReceiver() {}

    @Override
    public final void onReceive(Context context, Intent intent) {
      // Reset after the toast so later wallpaper changes made by other apps do not show it.
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }

  /**
   * Created with the activity and registered in onCreate.
   */
  private final BroadcastReceiver wallpaperChangeReceiver
      = new Photogallery_1599528565_46b7477e4e.WallpaperChangeReceiver();
}
