/*
 * Shows a swipeable, full-screen gallery of photos bundled as app assets. The file names, titles
 * and captions come from three parallel string-array resources. A FragmentStatePagerAdapter builds
 * one PhotoViewerFragment per position and keeps weak references to live fragments, so that
 * toggling captions can reach pages that are already built. The captionsVisible flag is shared
 * state: saved instance state and the captions menu item write it, and getItem and refreshFragment
 * read it. The options and context menus lead to sharing, which copies the asset into internal
 * storage and exposes it through FileProvider, and to setting the wallpaper. The wallpaper path
 * checks the storage permission first, then either streams the asset straight to WallpaperManager
 * or copies it to public Pictures, registers it with MediaStore and opens an ATTACH_DATA chooser.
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
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Photogallery_1599528561_4a654db7a9_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of the activity shares one checker; isParentReachable passes it
     * this activity and the fixed key "material".
     */
    static private AndromoActivity.ParentChecker reachabilityChecker = new AndromoActivity.ParentChecker();

    /**
     * Both the pager and its adapter are assigned in onCreate; every menu and permission handler
     * reads pager.getCurrentItem(), so they depend on onCreate having run.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    int pendingIndex = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" extra; a missing extra or -1
     * leaves the pager on its first page.
     */
    private boolean useIntentIndex = true;
    /**
     * Wallpaper actions are offered only while FeatureFlags.isWallpaperDisabled() returns false. The flag is
     * read once, when the activity is constructed.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Together with captionsEnabled, this decides which menu items are added or removed; both
     * start as true here.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangedReceiver();

    /**
     * Set to true just before a direct WallpaperManager.setStream, and cleared on IOException or
     * once the receiver has shown its toast. As a result, the success toast appears only for
     * wallpapers this activity set directly, not for wallpapers set through the chooser.
     */
    private boolean wallpaperToastPending = false;
    /**
     * Starts as captionsEnabled at construction; onCreate and onRestoreInstanceState then
     * overwrite it from the "CaptionState" bundle entry.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Obtained in onCreate before the adapter is attached, so every fragment built by getItem
     * receives the loader.
     */
    private ImageLoader imageLoader = null;

    /**
     * The same value is copied into permissionRequestCode, which the rationale dialog's listener
     * reads when it re-requests permission; onRequestPermissionsResult matches on this constant.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    private int permissionRequestCode;

    @Override
    protected boolean isParentReachable() {
        return (reachabilityChecker.isReachable(this, "material"));
    }

    /**
     * An inner (non-static) class, so onReceive reads and clears the enclosing activity's
     * wallpaperToastPending flag.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Shows the toast only once per pending request, because the flag is reset right after
            // the toast is shown.
            if (wallpaperToastPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperToastPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each position to a weak reference to its live fragment. Entries are never removed,
         * only cleared, so get() may return null and every reader must check for that.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);

            this.fragmentCache = new HashMap<>();
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file-name array; getItem indexes the titles and
            // captions arrays by the same position, so those arrays must be at least as long.
            final String[] fileNames = getResources().getStringArray(R.array.Photogallery_1599528561_4a654db7a9_photo_files);
            return fileNames.length;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {

            // The superclass removes the fragment and saves its state first; clearing the cached
            // reference afterwards keeps the caption loop in onOptionsItemSelected from touching
            // the destroyed page.
            super.destroyItem(container, position, object);

            // Get a handle on the fragment
            WeakReference<Fragment> existingFragmentRef = this.fragmentCache.get(position);
            if (existingFragmentRef != null) {

                // Clear the cached reference to the fragment
                existingFragmentRef.clear();
            }
        }

        /**
         * The superclass returns the existing fragment for a position if there is one, and
         * otherwise calls getItem. This lets refreshFragment call this method to reach a page
         * without duplicating it.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            // Create the fragment and cache it
            PhotoViewerFragment fragment = (PhotoViewerFragment)
                    super.instantiateItem(container, position);
            if (fragment != null) {
                WeakReference<Fragment> existingFragmentRef = this.fragmentCache.get(position);
                if (existingFragmentRef != null) {

                    // Clear the old cached reference
                    existingFragmentRef.clear();
                }
                // Any older reference for this position has already been cleared, so the map holds
                // exactly one live reference for each built page.
                this.fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return fragment;
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns null if the resources or any of the three arrays are unavailable.
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                final String[] fileNames = res.getStringArray(R.array.Photogallery_1599528561_4a654db7a9_photo_files);
                final String[] fileTitles = res.getStringArray(R.array.Photogallery_1599528561_4a654db7a9_photo_titles);
                final String[] fileCaptions = res.getStringArray(R.array.Photogallery_1599528561_4a654db7a9_photo_captions);
                if (fileNames != null && fileTitles != null && fileCaptions != null) {

                    // Prefixes the gallery asset folder to the file name, and snapshots
                    // captionsVisible at creation time. Pages built after a caption toggle
                    // therefore start in the new state.
                    fragment = PhotoViewerFragment.newInstance("Photogallery_1599528561_4a654db7a9/gallery_0/" + fileNames[position],
                            fileTitles[position], fileCaptions[position], captionsVisible, imageLoader);
                }
            }

            return fragment;
        }
    }

    /**
     * Always acts on the page currently shown. If the permission is already granted it sets the
     * wallpaper at once; otherwise it requests the permission, possibly after a rationale dialog,
     * and onRequestPermissionsResult finishes the work.
     */
    private void checkPermissionThenSetWallpaper() {

        //
        // Save the permission check request code, then request permission
        // if it has not been granted yet
        //

        permissionRequestCode = WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE;

        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            //
            // We do NOT have permission.  Determine whether we should explain why
            // we need the permission.
            //
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                //
                // Need to show some UI describing why we need the permission.
                // When the user dismisses the dialog, request permission again.
                //
                String explanation =
                        getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Only the OK button re-requests the permission; Cancel simply closes
                            // the dialog, and no wallpaper is set.
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                ActivityCompat.requestPermissions(Photogallery_1599528561_4a654db7a9_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                showPermissionRationale(explanation, dialogClickListener);
            }
            else {

                //
                // No need to show UI explaining why we need the permission.
                //
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
        else {

            // Permission is already held, so no result callback will follow and the wallpaper is
            // set directly here.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * One listener serves both buttons; its which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE)
     * tells them apart.
     */
    private void showPermissionRationale(String explanation,
                                         DialogInterface.OnClickListener dialogClickListener) {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(explanation)
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener)
                .create()
                .show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are told apart by group id, not item id: group 1 is the wallpaper item and group 3
        // is the share item, and both use item id 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final int index = pager.getCurrentItem();
        // Without a valid page there is nothing to act on, so the selection is left to the
        // superclass.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {

            case 1:
                if (wallpaperEnabled) {

                    checkPermissionThenSetWallpaper();
                }
                break;

            // No item with group 2 is added in onCreateContextMenu; selecting one would be
            // consumed without any action.
            case 2:
                break;

            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareChooser(index);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return (getString(R.string.Photogallery_1599528561_4a654db7a9_activity_title));
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ("Photo");
    }

    @Override
    protected int getDetailOverridesResId() {

        // Swaps each unpinned detail style for its pinned counterpart; for example,
        // UnpinnedNoImage becomes PinnedNoImage. Any other style id is returned unchanged.
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        int resourceId = R.array.activity_000_classes;
        return (getResources().getStringArray(resourceId));
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1599528561_4a654db7a9_activity_title);

        // A restored bundle without the key defaults to showing captions; a fresh launch uses
        // captionsEnabled.
        captionsVisible = (savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled);

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter wallpaperChangeIntentFilter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeIntentFilter);

        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels and truncates to an int; at density 1.5 this gives 24.0, so a
        // 24-pixel gap between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // setCurrentItem is called with smoothScroll false, so the requested photo appears without
        // a scroll animation.
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int imageIndex = (extras != null ? extras.getInt("index_position", -1) : -1);
            if (imageIndex != -1) {
                pager.setCurrentItem(imageIndex, false);
            }
        }

        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same ad load is repeated in onDelayedAdLoad, using the same container and placement.
        AdLoader.loadAd(this, parentLayout, AdSettings.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Menu items are removed by id when the matching feature flag is off, so the inflated menu
        // resource must define both captions and set_as_wallpaper.
        if (menu != null) {

            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is not in the menu resource; it is added here with id R.id.share,
            // which onOptionsItemSelected matches.
            MenuItem item = menu.add(android.view.Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, parentLayout, AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.set_as_wallpaper: {

                // Follows the same permission flow as the context menu's wallpaper item.
                checkPermissionThenSetWallpaper();
            }
            break;

            case R.id.captions: {
                // The current page refreshes with animation and cached pages without.
                // Pages not yet created pick up captionsVisible through getItem.
                captionsVisible = !captionsVisible;

                // Refresh current fragment...
                final int index = pager.getCurrentItem();
                // refreshFragment can build the current page's fragment if it does not exist yet,
                // and it applies the new caption state with animation.
                refreshFragment(index, captionsVisible, true);

                // Refresh all other fragments...
                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    // Get a handle on the cached fragment
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentCache.get(i);
                    if (fragmentRef != null) {
                        cachedFragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;

                    if ((i != index) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
            }
            break;

            case R.id.share: {
                // Unlike the context menu path, no -1 check is done here; createShareChooser
                // returns null for an out-of-range index, and nothing is started in that case.
                final int index = pager.getCurrentItem();
                Intent shareIntent = createShareChooser(index);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            break;

            default:
                return (super.onOptionsItemSelected(item));
        }

        return true;
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        // Unused...
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refresh left and right fragments...
        refreshFragment(position, captionsVisible, false);
        // While dragging, the page at position and the page to its right are both on screen. On
        // the last page of five, position 4 and 5 are passed, and refreshFragment drops 5 because
        // of its range check.
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Refresh current fragment...
        pager.currentPhotoView = null;
        // The newly selected page is refreshed without animation so it shows the current caption
        // state.
        refreshFragment(position, captionsVisible, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    // The index is read when the result arrives, so the wallpaper taken is
                    // whichever page is shown at that moment.
                    final int index = pager.getCurrentItem();

                    setAsWallpaper(index);
                }

                // A denied or cancelled request, which gives an empty result array, ends here
                // without any message.
                return;

            }

            default:
                // Request codes other than the storage code are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Re-reads the same "CaptionState" key that onCreate uses, before the superclass
            // restores the views.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The key "CaptionState" must match the key read in onCreate and
            // onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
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
     * Returns null when sharing is off or when buildShareIntent fails; both callers check for null
     * before starting an activity.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {

            Intent shareIntent = buildShareIntent(index);
            if (shareIntent != null) {

                Intent chooserIntent = Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
                return (chooserIntent);
            }
        }

        return null;
    }

    /**
     * The direct setStream path is used only below SDK 9 and only when WallpaperHelper does not prefer
     * the chooser. Every other device goes through the chooser.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {

            String assetName = getPhotoPath(index);
            // An empty path comes from getPhotoPath for an out-of-range index or a blank file
            // name, and in that case the wallpaper is left unchanged.
            if (assetName != "") {
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.prefersChooser()) {
                    try {
                        // Set before setStream, so that the ACTION_WALLPAPER_CHANGED broadcast
                        // that follows triggers the success toast.
                        wallpaperToastPending = true;

                        InputStream bitmapStream = getResources().getAssets().open(assetName);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(bitmapStream);
                        } finally {
                            bitmapStream.close();
                        }

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ex) {

                        // Cleared on failure so that a later, unrelated wallpaper change does not
                        // show the success toast.
                        wallpaperToastPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    setAsWallpaperViaChooser(index);
                }
            }
        }
    }

    /**
     * Copies the photo into public Pictures, finds or creates its MediaStore entry and opens an
     * ATTACH_DATA chooser on that content uri. If no activity can handle the chooser, it uses
     * WallpaperHelper's fallback when one is available, and otherwise streams the asset to
     * WallpaperManager directly.
     */
    private void setAsWallpaperViaChooser(int index) {
        if (wallpaperEnabled) {

            String assetName = getPhotoPath(index);
            if (assetName != "") {

                Uri uri = copyImageToGallery(index, wallpaperEnabled);
                Uri newUri = findOrInsertMediaUri(this, new File(uri.getPath()));
                // Null means the copy failed or MediaStore gave no uri, and the failure toast in
                // the else branch is shown.
                if (newUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(newUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The read and write grants let the chosen wallpaper app open the MediaStore
                    // uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException activityNotFoundException) {

                        // A fallback from WallpaperHelper takes priority over the direct stream
                        // below, and return skips that stream.
                        if (WallpaperHelper.hasFallback()) {

                            WallpaperHelper.showFallback(this);
                            return;
                        }

                        try {

                            if (assetName != "") {
                                try {
                                    wallpaperToastPending = true;

                                    InputStream bitmapStream = getResources().getAssets().open(assetName);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    try {
                                        wallpaperManager.setStream(bitmapStream);
                                    } finally {
                                        bitmapStream.close();
                                    }

                                    getActivityTitleForAnalytics();
                                }
                                catch (IOException ex) {

                                    wallpaperToastPending = false;
                                    Toast.makeText(this,
                                            R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException nullPointerException) {
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns "" unless the position is within the file-name array and names a non-blank file.
     * With five files, positions 0 to 4 give the folder prefix plus the name, while -1 or 5 give
     * "".
     */
    private String getPhotoPath(int position) {

        final String[] fileNames = getResources().getStringArray(R.array.Photogallery_1599528561_4a654db7a9_photo_files);

        String assetPath = "";
        if (position >= 0 && position < fileNames.length && !"".equals(fileNames[position])) {
            assetPath = "Photogallery_1599528561_4a654db7a9/gallery_0/" + fileNames[position];
        }

        return assetPath;
    }

    /**
     * For wallpapers, the copy is named "wallpaper" plus the original extension. An IOException
     * during the copy is printed and the partial copy deleted, so the returned file uri may name a
     * file that does not exist. findOrInsertMediaUri then yields null for it.
     */
    private Uri copyImageToGallery(int index, boolean isWallpaper) {
        String assetName = getPhotoPath(index);
        File destFile = null;
        if (assetName != "") {
            Uri srcUri = Uri.parse(assetName);
            if (srcUri != null) {

                String documentPath = srcUri.getLastPathSegment();
                // Takes the extension from the last dot, including the dot; for example,
                // "sunset.png" gives ".png".
                String type = documentPath.substring(documentPath.lastIndexOf("."));
                String name = documentPath;
                // Wallpaper copies are named "wallpaper" with the source extension, so
                // "sunset.png" becomes "wallpaper.png", before uniqueFileUrl adds a counter.
                if (isWallpaper) {
                    if (documentPath != null && !"".equals(documentPath)) {
                        type = documentPath.substring(documentPath.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        type = ".jpg";
                    }
                } else if (documentPath == null || "".equals(documentPath)) {
                    name = "image";
                    type = ".jpg";
                }

                File destAppDir;

                // From API 8 the public Pictures directory comes from the platform; older devices
                // build the same path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destAppDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ultraman Wallpaper HD");
                } else {
                    destAppDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Ultraman Wallpaper HD");
                }
                if (!destAppDir.exists()) destAppDir.mkdirs();

                String destPath = destAppDir.getAbsolutePath();
                if (destPath != null) {
                    destPath = uniqueFileUrl(destPath, name, type);
                }

                Uri destUri = (destPath != null ? Uri.parse(destPath) : null);
                if (destUri != null) {
                    destFile = new File(destUri.getPath());
                }
                if (destFile != null) {
                    try {
                        // The media scanner broadcast runs only after a successful copy, so the
                        // gallery indexes only complete files.
                        copyAssetToFile(getResources().getAssets().openFd(assetName), destFile);
                        sendBroadcast(new
                                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        destFile.delete();
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    /**
     * Copies in 8 KiB chunks until read returns -1. Both streams are closed in finally, and any
     * IOException is printed and rethrown for the caller to handle.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int nread;
            byte[] buffer = new byte[8192];
            while ((nread = in.read(buffer)) != -1) {
                out.write(buffer, 0, nread);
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
     * Looks up the image row whose DATA column equals the file's absolute path. A found _ID of 42
     * gives EXTERNAL_CONTENT_URI followed by "/42". If there is no row and the file exists, a new
     * row holding only DATA is inserted; if the file is missing, null is returned.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Uri uri = null;
        Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{path}, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (c != null) {
            // The cursor is closed on every path, whether or not a row was found.
            c.close();
        }
        return uri;
    }

    // Appends a counter to the name until no file with that name exists
    private static String uniqueFileUrl(String path, String name, String ext) {

        // The counter starts after the plain name: with "wallpaper.jpg" and "wallpaper1.jpg"
        // taken, the loop settles on "wallpaper2.jpg".
        String filename = name + ext;
        int count = 0;
        File file = new File(path, filename);
        while (file.exists()) {
            count++;
            filename = name + count + ext;
            file = new File(path, filename);
        }

        return ("file://" + path + File.separator + filename);
    }

    /**
     * Copies the asset into the app's internal files directory under a name made of the current
     * time in milliseconds plus the asset's extension. It then wraps the copy in a FileProvider
     * uri with a read grant.
     */
    private Intent buildShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetName = getPhotoPath(position);
            if (assetName != "") {
                String type = assetName.substring(assetName.lastIndexOf("."));
                String name = System.currentTimeMillis() + type;

                File file = new File(getFilesDir(), name);

                try {
                    InputStream in = getAssets().open(assetName);
                    try {
                        byte[] buf = new byte[1024];
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            int count;
                            while ((count = in.read(buf, 0, 1024)) > 0) {
                                out.write(buf, 0, count);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    Uri uri = FileProvider.getUriForFile(this.getApplicationContext(),
                            this.getPackageName() + ".provider", file);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return (shareIntent);
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    private void refreshFragment(int index, boolean visible, boolean animate) {
        // Out-of-range positions, such as position + 1 past the last page from onPageScrolled, are
        // ignored here.
        if ((index >= 0) && (index < pagerAdapter.getCount())) {

            // This goes through instantiateItem, so an existing fragment is reused and a missing
            // one is created and cached.
            PhotoViewerFragment fragment = (PhotoViewerFragment)
                    pagerAdapter.instantiateItem(pager, index);

            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }
}
