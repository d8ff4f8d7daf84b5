/*
 * Starts the main screen and checks that its four list rows read the gallery titles in
 * TestSupport.galleries() order, then taps the second row and starts the resulting intent to see
 * the index screen under its own title.
 */
package com.jaldavex.ultraman.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void listsTheGalleriesAndOpensTheTappedOne() {
        Activity_000 main = Robolectric.buildActivity(Activity_000.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(list.getAdapter().getItem(i)));
            expected.add(((TestSupport.Gallery) TestSupport.galleries().get(i)[0]).title());
        }
        assertEquals(4, titles.size());
        assertEquals(expected, titles);

        // Row 1 is expected to open Photogallery_1599528562_87d62ee192, which ties the order of
        // activity_000_classes to the gallery order.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Photogallery_1599528562_87d62ee192.class.getName(), started.getComponent().getClassName());

        // Building the activity from the started intent shows that the intent alone is enough to
        // open the screen.
        AndromoActivity index = Robolectric.buildActivity(Photogallery_1599528562_87d62ee192.class, started).setup().get();
        assertEquals(main.getString(R.string.Photogallery_1599528562_87d62ee192_activity_title),
                index.getSupportActionBar().getTitle());
    }
}
