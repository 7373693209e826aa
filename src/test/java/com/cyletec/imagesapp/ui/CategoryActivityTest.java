/*
 * Builds CategoryActivity under Robolectric and checks both ways out of it. The category list is
 * filled from the real categories.json asset, and tapping a category must start ImageActivity with
 * that Category. The drawer's favourites row must open ImageActivity in favourites mode.
 */
package com.cyletec.imagesapp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cyletec.imagesapp.R;
import com.cyletec.imagesapp.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Test
    public void listsTheCategoriesAndOpensTheOneTappedOrTheDrawersFavourites() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.categories);
        // Depends on the asset holding two categories, with Warm first.
        assertEquals(2, list.getCount());
        assertEquals("Warm", list.getItemAtPosition(0));
        // Row 1 is the second category, so the parcelled Category must be Cool, with its third
        // image being purple.png.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.ACTION_SHOW_ALL, intent.getAction());
        Category category = intent.getParcelableExtra(ImageActivity.ARG_CATEGORY);
        assertEquals("Cool", category.getTitle());
        assertEquals(3, category.getCyletecImages().size());
        assertEquals("file:///android_asset/images/purple.png", category.getCyletecImages().get(2).getUrl());

        // Row 1 of the drawer opens the favourites and passes that row on so the next screen
        // checks it.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(1);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ImageActivity.ACTION_SHOW_FAVOURITES, intent.getAction());
        assertEquals(1, intent.getIntExtra("arg_checked_item", 0));
    }
}
