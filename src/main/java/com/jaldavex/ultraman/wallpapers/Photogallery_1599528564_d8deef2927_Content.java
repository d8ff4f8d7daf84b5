/*
 * Shows the gallery's bundled asset photos in a swipeable pager, one page per entry of the
 * photo-files string array, and lets the user toggle captions, share the current photo or set it
 * as wallpaper. The adapter builds each page from three parallel resource arrays and keeps weak
 * references to live fragments, so that a caption toggle can reach every page that is already
 * built. Sharing copies the asset into the app's private files directory and exposes it through a
 * FileProvider URI. Setting a wallpaper first checks the write-storage permission, then either
 * copies the asset to the public pictures folder, registers it in the MediaStore and opens the
 * "set as" chooser, or streams the asset straight into WallpaperManager. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast only while the wallpaperPending
 * flag is set.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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

public class Photogallery_1599528564_d8deef2927_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  int lastPosition = -1;

  /**
   * One checker shared by every instance of this activity; isParentReachable asks it whether the
   * parent screen can be reached.
   */
  private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();

  /**
   * When true, onCreate moves the pager to the page given by the "index_position" intent extra.
   */
  private boolean applyIntentIndex = true;
  /**
   * Gates the wallpaper options-menu item, the wallpaper context-menu entry and both
   * wallpaper-setting paths.
   */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private boolean shareEnabled =
    true;
  private boolean captionsEnabled =
    true;

  /**
   * Receiver for {@link Intent#ACTION_WALLPAPER_CHANGED}, used to alert the user to successfully set a wallpaper.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

  /**
   * Set to true just before a direct setStream call, and cleared on IOException or once the
   * receiver has shown its toast; wallpaper changes made any other way therefore produce no toast.
   */
  private boolean wallpaperPending = false;
  /**
   * Overwritten in onCreate and onRestoreInstanceState; getItem reads it when it builds a new
   * page, so pages created later start in the current caption state.
   */
  private boolean captionsVisible = captionsEnabled;

  /**
   * The adapter and the pager are both created in onCreate, so every method that uses them depends
   * on onCreate having run first.
   */
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  /**
   * Assigned in onCreate before the adapter exists, so every fragment built by getItem receives
   * the loader instead of null.
   */
  private ImageLoader imageLoader = null;

  final class WallpaperChangedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      // ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the flag ties the toast to a
      // set that this activity started directly.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Maps each page index to a weak reference to its fragment. Destroyed pages only have their
     * reference cleared and keep their key, so a lookup can return a missing entry or a reference
     * whose get() is null.
     */
    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public final int getCount() {
      // The count is the length of the files array, re-read on every call; the titles and captions
      // arrays must hold at least as many entries, because getItem indexes all three arrays with
      // the same position.
      Resources res = getResources();
      String[] photoFiles = res.getStringArray(R.array.Photogallery_1599528564_d8deef2927_photo_files);
      return photoFiles.length;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the fragment it already holds for this position, or builds one
      // through getItem. The cast assumes that every page is a PhotoViewerFragment, and the old
      // reference is cleared before it is replaced.
      Object fragment = super.instantiateItem(container, position);
      if (fragment != null) {
        PhotoViewerFragment photoFrag = (PhotoViewerFragment) fragment;
        WeakReference<Fragment> ref = fragments.get(position);
        if (ref != null) {
          ref.clear();
        }
        fragments.put(position, new WeakReference<Fragment>(photoFrag));
      }
      return fragment;
    }

    @Override
    public final Fragment getItem(int position) {
      Fragment frag = null;
      Resources res = getResources();
      if (res != null) {
        String[] photoFiles = res.getStringArray(R.array.Photogallery_1599528564_d8deef2927_photo_files);
        String[] photoTitles = res.getStringArray(R.array.Photogallery_1599528564_d8deef2927_photo_titles);
        String[] photoCaptions = res.getStringArray(R.array.Photogallery_1599528564_d8deef2927_photo_captions);
        if (photoFiles != null && photoTitles != null && photoCaptions != null) {
          // Asset paths are relative to the assets root; for example, a files entry of "a.jpg"
          // becomes the gallery_2 folder path ending in "/a.jpg".
          String photoPath = "Photogallery_1599528564_d8deef2927/gallery_2/" + photoFiles[position];
          String photoTitle = photoTitles[position];
          String photoCaption = photoCaptions[position];

          // The caption state is fixed when the page is created; later toggles reach the page only
          // through setCaptionsVisible.
          frag = PhotoViewerFragment.newInstance(photoPath, photoTitle, photoCaption, captionsVisible, imageLoader);
        }
      }
      return frag;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> ref = fragments.get(position);
      if (ref != null) {
        ref.clear();
      }
    }
  }

  private void checkPermissionThenSet() {
    // The code 2 matches case 2 in onRequestPermissionsResult, which sets the wallpaper once the
    // permission is granted.
    int requestCode = 2;
    storagePermissionRequest = requestCode;

    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Explain why the permission is needed before asking for it again.
        showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            // The same listener serves both buttons, so only OK leads to the permission
            // request.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Photogallery_1599528564_d8deef2927_Content.this, new String[]{Manifest.permission
                .WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
            }
          }
        });
      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
      }
    } else {
      // The permission is already held, so the wallpaper is set for the page now on screen.
      int currentItem = pager.getCurrentItem();
      setWallpaper(currentItem);
    }
  }

  /**
   * Out-of-range indexes are skipped, so onPageScrolled can safely pass position+1 while on the
   * last page.
   */
  private void refreshPage(int pageIndex, boolean captionsVisible, boolean animate) {
    // make sure the page we're updating exists
    if (pageIndex >= 0 && pageIndex < this.pagerAdapter.getCount()) {

      // Used outside a pager update, instantiateItem returns the cached fragment for the index, or
      // builds one through getItem, and records it in the fragments map.
      PhotoViewerFragment page = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pageIndex);
      if (page != null) {
        page.setCaptionsVisible(captionsVisible, animate);
      }
    }
  }

  /**
   * Copy the contents of an asset to the given file.
   *
   * @param afd     {@link AssetFileDescriptor} to copy.
   * @param outFile Target {@link File} for the copied asset.
   * @throws IOException if the operation fails
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException {
    // Copies the asset in 8 KB chunks until read returns -1. Any IOException is logged and
    // rethrown so the caller can delete the partly written file, and the finally block closes both
    // streams.
    InputStream is = null;
    OutputStream os = null;
    try {
      is = new BufferedInputStream(afd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(outFile));
      byte[] buffer = new byte[1024 * 8];
      int bytesRead;
      while ((bytesRead = is.read(buffer)) != -1) {
        os.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * @return a file URI string for a name in the directory that doesn't exist yet, adding a number to the name if needed
   */
  private static String uniqueFileName(String parentDir, String fileName, String fileExtension) {
    String name = fileName + fileExtension;
    File file = new File(parentDir, name);
    int i = 0;
    while (file.exists()) {
      i++;
      name = fileName + i + fileExtension;
      file = new File(parentDir, name);
    }
    return "file://" + parentDir + File.separator + name;
  }

  /**
   * The same listener is attached to both buttons, so the caller must check which button was
   * pressed.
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
   * Returns null when sharing is disabled, when the position has no photo, or when copying the
   * asset or building the FileProvider URI throws. The copy is named with the current time in
   * milliseconds followed by the photo's own extension, and it is written to the app's private
   * files directory.
   */
  private Intent createShareIntent(int currentItem) {
    if (shareEnabled) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      String thePhotoPath = getPhotoPath(currentItem);
      if(thePhotoPath != "") {
        // The extension is taken from the last dot onward, dot included, so "a.jpg" yields ".jpg".
        String fileExtension = thePhotoPath.substring(thePhotoPath.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + fileExtension;
        File file = new File(getFilesDir(), fileName);

        try {
          InputStream assetInputStream = getAssets().open(thePhotoPath);
          try {
            byte[] buffer = new byte[1024];
            FileOutputStream fos = new FileOutputStream(file);
            try {
              int length;
              // Copying stops as soon as read returns 0 or -1.
              while ((length = assetInputStream.read(buffer, 0, buffer.length)) > 0) {
                fos.write(buffer, 0, length);
              }
            } finally {
              fos.close();
            }
          } finally {
            assetInputStream.close();
          }
          // The authority is the package name plus ".provider", so a FileProvider with exactly
          // that authority, covering the files directory, must be declared for this call to
          // succeed.
          Uri outputUri = FileProvider
              .getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
          // Without this grant the receiving app could not open the content URI.
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, outputUri);
          return shareIntent;
        } catch (Exception e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * A null share intent yields a null chooser, and both callers skip startActivity in that case.
   */
  private Intent createShareChooser(int currentItem) {
    if (shareEnabled) {
      Intent shareIntent = createShareIntent(currentItem);
      if (shareIntent != null) {
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return null;
  }

  /**
   * Returns the asset path for the index, or an empty string when the index is out of range or the
   * array entry is blank; the wallpaper and share methods all check for that empty value.
   */
  private String getPhotoPath(int currentItem) {
    String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1599528564_d8deef2927_photo_files);
    if (currentItem >= 0 && currentItem < photoFiles.length && !"".equals(photoFiles[currentItem])) {
      return "Photogallery_1599528564_d8deef2927/gallery_2/" + photoFiles[currentItem];
    }
    return "";
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Maps each unpinned detail style to its pinned counterpart and returns every other style
   * unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int style = super.getDetailOverridesResId();
    if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      style = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (style == R.style.DetailOverrides_UnpinnedNoImage) {
      style = R.style.DetailOverrides_PinnedNoImage;
    }
    return style;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    return parentResolver.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1599528564_d8deef2927_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  /**
   * Only runtimes below API 9 on which the helper does not prefer the chooser take the direct
   * WallpaperManager branch; every other case goes through attachAsWallpaper.
   */
  private void setWallpaper(int currentItem) {
    if (wallpaperEnabled) {
      // From GINGERBREAD on, or when the helper prefers the chooser, the image goes through
      // the "set as" chooser. Otherwise it is set directly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
        // Hand the image over to the system's "set as" chooser
        attachAsWallpaper(currentItem);
      } else {
        // Set the wallpaper directly
        String path = getPhotoPath(currentItem);
        if(path != "") {
          try {
            // the wallpaper-changed receiver reports success while this is set
            wallpaperPending = true;
            // The asset stream is closed in the finally block even when setStream throws.
            InputStream in = getResources().getAssets().open(path);
            try {
              WallpaperManager.getInstance(this).setStream(in);
            } finally {
              in.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperPending = false;
            // Something went wrong - notify the user
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Saves a copy of the image and offers it to other apps via the "set as" chooser,
   * setting it directly if no chooser can be started.
   */
  private void attachAsWallpaper(int currentItem) {
    // Copies the photo out of the assets into shared storage, looks up or inserts its MediaStore
    // entry, and offers that content URI to the system "set as" chooser. If no activity can handle
    // the chooser, it uses the helper's fallback when one exists, or sets the wallpaper directly.
    if (wallpaperEnabled) {
      String path = getPhotoPath(currentItem);
      if(path != "") {
        // Save a copy of the photo and look up its content URI in the MediaStore,
        // to then attach it to the system wallpaper picker.
        Uri uri = saveWallpaperCopy(currentItem, wallpaperEnabled);
        File wallpaperCopy = new File(uri.getPath());
        Uri imageUriInMediaStore = findOrInsertMediaUri(this, wallpaperCopy);
        if (imageUriInMediaStore != null) {
          // Pass content URI to wallpaper manager.
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(imageUriInMediaStore, "image/*");
          intent.putExtra("mimeType", "image/*");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // The chooser is started with FLAG_ACTIVITY_NEW_TASK, so it opens as a separate task.
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(chooserIntent);
          } catch (ActivityNotFoundException e) {
            // Reached only when the device has no activity that can handle the chooser intent.
            if (WallpaperHelper.hasFallback()) {
              WallpaperHelper.showFallback(this);
            } else {
              try {
                // fall back on setting the wallpaper directly
                if(path != "") {
                  try {
                    // the wallpaper-changed receiver reports success while this is set
                    wallpaperPending = true;
                    // Repeats the direct set from setWallpaper, including the pending flag that
                    // lets the receiver report success.
                    InputStream in = getResources().getAssets().open(path);
                    try {
                      WallpaperManager.getInstance(this).setStream(in);
                    } finally {
                      in.close();
                    }
                    getActivityTitleForAnalytics();
                  } catch (IOException e2) {
                    wallpaperPending = false;
                    // Something went wrong - notify the user
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException e2) {
                // ignored
              }
            }
          }
        } else {
          // No MediaStore URI could be found or created for the copy, for example because the copy
          // does not exist on disk.
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  // Copy the photo to the public pictures folder and return the Uri of the copy.
  private Uri saveWallpaperCopy(int currentItem, boolean isWallpaper) {
    String path = getPhotoPath(currentItem);
    if(path != "") {
      Uri bmpUri = Uri.parse(path);
      if (bmpUri != null) {
        String parsedFileName = bmpUri.getLastPathSegment();
        // For a last segment of "a.jpg", this gives ".jpg"; the wallpaper branch below computes
        // the same value again.
        String fileExtension = parsedFileName.substring(parsedFileName.lastIndexOf("."));
        String fileName;

        // Create a file to save the image
        if (isWallpaper) {
          // user is trying to set wallpaper, render a "wallpaper" filename
          if (parsedFileName == null || "".equals(parsedFileName)) {
            fileName = "wallpaper";
            fileExtension = ".jpg";
          } else {
            fileName = "wallpaper";
            fileExtension = parsedFileName.substring(parsedFileName.lastIndexOf("."));
          }
        } else {
          // user is only saving a photo, not setting it as wallpaper
          if (parsedFileName == null || "".equals(parsedFileName)) {
            fileName = "image";
            fileExtension = ".jpg";
          } else {
            // When only saving, the name keeps the whole last segment and the extension is still
            // appended by uniqueFileName.
            fileName = parsedFileName;
          }
        }

        File directory;
        // API 8 and above use the public Pictures directory; older runtimes build the same path by
        // hand under external storage. Both use the same literal subfolder name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ultraman Wallpaper HD");
        } else {
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Ultraman Wallpaper HD");
        }
        if (!directory.exists()) {
          // Creates the subfolder and any missing parent folders before the unique name is chosen.
          directory.mkdirs();
        }
        String fileToSave = directory.getAbsolutePath();
        if (fileToSave != null) {
          fileToSave = uniqueFileName(fileToSave, fileName, fileExtension);
        }
        File fileToWrite = null;
        Uri toSave;
        if (fileToSave != null) {
          toSave = Uri.parse(fileToSave);
          if (toSave != null) {
            fileToWrite = new File(toSave.getPath());
          }
        } else {
          toSave = null;
        }

        // copy the file from assets to sdcard
        if (fileToWrite != null) {
          try {
            AssetFileDescriptor afd = getResources().getAssets().openFd(path);
            copyAssetToFile(afd, fileToWrite);

            // Notify MediaStore so that the new file is available in other apps (like Photos app)
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, toSave);
            sendBroadcast(mediaScanIntent);
          } catch (IOException e) {
            e.printStackTrace();
            fileToWrite.delete();
          }
        }

        return toSave;
      }
    }
    return null;
  }

  // Find the proper MediaStore URI or insert if new.
  private static Uri findOrInsertMediaUri(Context context, File imageFile) {
    // Query MediaStore and check if the photo already exists in MediaStore
    String filePath = imageFile.getAbsolutePath();
    ContentResolver cr = context.getContentResolver();
    Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] {MediaStore.Images.Media._ID},
        MediaStore.Images.Media.DATA + "=? ",
        new String[] {filePath}, null);
    if (c != null && c.moveToFirst()) {
      int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
      c.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    if (c != null) {
      c.close();
    }
    if (imageFile.exists()) {
      // If photo doesn't exist in MediaStore, insert a new entry.
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, filePath);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    } else {
      return null;
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Restore state
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstance) {
    super.onSaveInstanceState(savedInstance);
    if (savedInstance != null) {
      // Saved under the same key that onCreate and onRestoreInstanceState read back.
      savedInstance.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    // The order matters here: the image loader is created before the adapter, the adapter before
    // setAdapter, and the receiver registered here is unregistered in onDestroy.
    super.onCreate(savedInstance);
    setToolbarTitle(R.string.Photogallery_1599528564_d8deef2927_activity_title);
    if (savedInstance != null) {
      // Restore state
      captionsVisible = savedInstance.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsEnabled;
    }

    imageLoader = ImageLoader.getInstance(this);

    // Register the receiver
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, intentFilter);
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager) findViewById(R.id.pager);
    // Converts a 16 dp gap between pages to pixels; at a display density of 2.0, for example, this
    // gives 32 px.
    pager.setPageMargin(
      (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

    pager.setAdapter(pagerAdapter);

    // This listener drives the caption refresh in onPageScrolled and onPageSelected.
    pager.setOnPageChangeListener(this);

    int position = -1;
    if (applyIntentIndex) {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        position = extras.getInt("index_position", -1);
      }
      if (position != -1) {
        // The jump is made without animation, and ViewPager clamps an index beyond the page count
        // to the last page.
        pager.setCurrentItem(position, false);
      }
    }
    // execute after moving to the photo as set by the user
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  /**
   * Called repeatedly while a scroll is in progress, so the current page and the one after it keep
   * the current caption state without animation.
   */
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // refresh this page's caption and the next one (to preload it)
    refreshPage(position, captionsVisible, false);
    refreshPage(position+1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position) {
    pager.currentPhotoView = null;
    refreshPage(position, captionsVisible, false);
  }

  /**
   * Set to 2 in checkPermissionThenSet before the rationale dialog's listener reads it.
   */
  private int storagePermissionRequest;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Removes the items for disabled features, then adds the share item as an always-visible
    // action with its icon.
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
      MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (shareMenuItem != null) {
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareMenuItem != null) {
          shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    int title = R.string.photo_context_menu_title;
    menu.setHeaderTitle(title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int currentItem = pager.getCurrentItem();
    if (currentItem == -1) {
      return super.onContextItemSelected(item);
    }
    switch (item.getGroupId()) {
      case 1:
        if (wallpaperEnabled) {
          checkPermissionThenSet();
        }
        return true;

      // Group 2 is never added to the context menu; it is consumed without any action.
      case 2:
        // Do nothing.
        return true;

      case 3:
        if (shareEnabled) {
          Intent shareIntent = createShareChooser(currentItem);
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        return true;

      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    switch (itemId) {
      case R.id.captions:
        // The current page is updated with animation, and every other live fragment found through
        // the weak references is updated without it; pages that do not exist yet take the new
        // state from getItem.
        captionsVisible = !captionsVisible;
        int currentItem = pager.getCurrentItem();
        refreshPage(currentItem, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          // we already updated the current page above - no sense updating twice.
          PhotoViewerFragment fragment = (PhotoViewerFragment)
              (pagerAdapter.fragments.get(i) == null ? null : pagerAdapter.fragments.get(i).get());
          if (i != currentItem && fragment != null) {
            fragment.setCaptionsVisible(captionsVisible, false);
          }
        }
        return true;

      case R.id.set_as_wallpaper:
        checkPermissionThenSet();
        return true;

      case R.id.share:
        Intent shareIntent = createShareChooser(pager.getCurrentItem());
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaper(pager.getCurrentItem());
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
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
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registerReceiver call in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
  }
}
