/*
 * Runs once for each gallery and checks the index screen: the grid has one cell for each entry of
 * photo_index_files and each thumbnail shows its asset; a tap starts the gallery's content screen
 * with the position in the index_position extra and FLAG_ACTIVITY_CLEAR_TOP set; and the toolbar
 * shows the title with an Up arrow that starts the main screen and finishes the index.
 */
package com.jaldavex.ultraman.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class IndexScreenTest {
    private final TestSupport.Gallery gallery;

    public IndexScreenTest(TestSupport.Gallery gallery) {
        this.gallery = gallery;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return TestSupport.galleries();
    }

    @Test
    public void gridShowsEveryPhoto() throws Exception {
        AndromoActivity index = gallery.startIndex();
        RecyclerView recycler = index.findViewById(R.id.recycler);
        String[] files = gallery.array("photo_index_files");
        assertEquals(files.length, recycler.getAdapter().getItemCount());
        // The child count matches the item count only when every cell is laid out at once, which
        // the cell lookups below rely on.
        assertEquals(files.length, recycler.getChildCount());
        for (int k = 0; k < files.length; k++) {
            final ImageView thumbnail = TestSupport.cell(index, k).findViewById(R.id.thumbnail);
            TestSupport.idleUntil(() -> thumbnail.getDrawable() != null);
            // An asset path is the gallery folder followed by the file name from the array.
            assertEquals(TestSupport.assetColour(gallery.folder + files[k]), TestSupport.colour(thumbnail));
        }
    }

    @Test
    public void tapOpensTheContentScreenAtThatPhoto() {
        AndromoActivity index = gallery.startIndex();
        TestSupport.cell(index, 2).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(gallery.content.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void showsItsTitleAndUpGoesToTheMainScreen() {
        AndromoActivity index = gallery.startIndex();
        ActionBar actionBar = index.getSupportActionBar();
        assertEquals(gallery.title(), actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The Up arrow is reported as android.R.id.home, which AppCompatActivity turns into
        // onSupportNavigateUp, where AndromoActivity starts Activity_000 and finishes.
        shadowOf(index).clickMenuItem(android.R.id.home);
        Intent started = shadowOf(index).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Activity_000.class.getName(), started.getComponent().getClassName());
        assertTrue(index.isFinishing());
    }
}
