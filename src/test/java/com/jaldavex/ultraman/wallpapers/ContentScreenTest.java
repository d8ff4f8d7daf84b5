/*
 * Runs once for each gallery from TestSupport.galleries() and checks the photo content screen: it
 * opens at the requested position with the right title, caption and photo; the captions menu item
 * hides and shows the caption panel on every page, including pages built after the toggle; the
 * caption state survives recreation; and a long press on a photo opens a context menu with two
 * entries. The gallery helpers start the screens through an ActivityController, and TestSupport
 * finds the pages and compares pixel colours with those of the asset.
 */
package com.jaldavex.ultraman.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class ContentScreenTest {
    private final TestSupport.Gallery gallery;

    public ContentScreenTest(TestSupport.Gallery gallery) {
        this.gallery = gallery;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return TestSupport.galleries();
    }

    /**
     * Reads the page's current view, so the page must already be created; GONE counts as hidden.
     */
    private static boolean captionsShown(PhotoViewerFragment page) {
        return page.getView().findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensAtTheGivenPhotoWithItsTitleAndCaption() throws Exception {
        AndromoActivity content = gallery.startContent(2).get();
        PhotoViewPager pager = content.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // The main screen lists only the index screens, so there is no Up arrow here.
        assertEquals(gallery.title(), content.getSupportActionBar().getTitle());
        assertEquals(0, content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        View page = TestSupport.page(content, 2).getView();
        assertEquals(gallery.array("photo_titles")[2], ((TextView) page.findViewById(R.id.photo_title)).getText());
        assertEquals(gallery.array("photo_captions")[2], ((TextView) page.findViewById(R.id.photo_caption)).getText());
        final ImageView photo = page.findViewById(R.id.photo);
        // The ImageLoader decodes on a worker thread, so the test waits until the callback has set
        // a drawable before it compares colours.
        TestSupport.idleUntil(() -> photo.getDrawable() != null);
        assertEquals(TestSupport.assetColour(gallery.photoPath(2)), TestSupport.colour(photo));

        // A position of -1 is expected to open the first photo, page 0.
        AndromoActivity fromStart = gallery.startContent(-1).get();
        assertEquals(0, ((PhotoViewPager) fromStart.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void captionsToggleOnEveryPage() {
        AndromoActivity content = gallery.startContent(-1).get();
        RoboMenu menu = new RoboMenu(content);
        content.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        MenuItem share = menu.findItem(R.id.share);
        assertNotNull(share.getIcon());

        assertTrue(captionsShown(TestSupport.page(content, 0)));
        // ViewPager keeps the page next to the current one alive, so a single toggle has to reach
        // page 1 as well as page 0.
        shadowOf(content).clickMenuItem(R.id.captions);
        assertFalse(captionsShown(TestSupport.page(content, 0)));
        assertFalse(captionsShown(TestSupport.page(content, 1)));

        // Page 2 is made only now, after the toggle.
        PhotoViewPager pager = content.findViewById(R.id.pager);
        // Moving with smoothScroll off and then idling the main looper lets the pager build page 2
        // before it is looked up.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(captionsShown(TestSupport.page(content, 2)));

        shadowOf(content).clickMenuItem(R.id.captions);
        assertTrue(captionsShown(TestSupport.page(content, 2)));
        assertTrue(captionsShown(TestSupport.page(content, 1)));
    }

    @Test
    public void captionStateSurvivesRecreation() {
        ActivityController<? extends AndromoActivity> controller = gallery.startContent(1);
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        // recreate rebuilds the activity and its fragments, so the hidden state has to come back
        // from what was saved, not from the earlier menu click.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(captionsShown(TestSupport.page(controller.get(), 1)));
    }

    @Test
    public void longPressOnThePhotoOpensTheContextMenu() {
        AndromoActivity content = gallery.startContent(0).get();
        TestSupport.page(content, 0).getView().findViewById(R.id.photo).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        // Exactly two entries, wallpaper first and share second; ShareTest picks entry 1 as share.
        assertEquals(2, entries.getCount());
        assertEquals(content.getString(R.string.photo_context_menu_wallpaper), ((MenuItem) entries.getItem(0)).getTitle());
        assertEquals(content.getString(R.string.photo_context_menu_share), ((MenuItem) entries.getItem(1)).getTitle());
    }
}
