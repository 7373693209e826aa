/*
 * onCreate parses the asset into Category objects in mCategories and, in the same loop, builds the
 * list of titles the ListView shows. Because both lists grow together, a row's position is also
 * the index of its Category. Tapping a row parcels that Category into an Intent for ImageActivity
 * with ACTION_SHOW_ALL. The drawer comes from BaseActivity, and menu taps go to its toggle first.
 */
package com.cyletec.imagesapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyletec.imagesapp.R;
import com.cyletec.imagesapp.model.Category;
import com.cyletec.imagesapp.model.CyletecImage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The launcher: lists the categories of assets/categories.json and opens the one tapped. */
public class CategoryActivity extends BaseActivity {

    private final List<Category> mCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> titles = new ArrayList<>();
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream in = getAssets().open("categories.json")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // file as one token. An empty file makes next() throw, which is caught below.
            JSONArray categories = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < categories.length(); i++) {
                // Each element must hold a title and an images array of objects with id and url; a
                // missing key throws a JSONException.
                JSONObject category = categories.getJSONObject(i);
                JSONArray images = category.getJSONArray("images");
                List<CyletecImage> cyletecImages = new ArrayList<>();
                for (int j = 0; j < images.length(); j++) {
                    CyletecImage cyletecImage = new CyletecImage();
                    cyletecImage.setId(images.getJSONObject(j).getInt("id"));
                    cyletecImage.setUrl(images.getJSONObject(j).getString("url"));
                    cyletecImages.add(cyletecImage);
                }
                // The Category and its title are added together, which keeps the two lists
                // index-aligned.
                mCategories.add(new Category(category.getString("title"), cyletecImages));
                titles.add(category.getString("title"));
            }
        } catch (Exception e) {
            // Any read or parse error fails onCreate instead of showing a partial list.
            throw new IllegalStateException("Can't read categories.json", e);
        }

        ListView categoriesList = findViewById(R.id.categories);
        categoriesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CategoryActivity.this, ImageActivity.class);
                intent.setAction(ImageActivity.ACTION_SHOW_ALL);
                // The position indexes mCategories directly, thanks to the aligned lists.
                intent.putExtra(ImageActivity.ARG_CATEGORY, mCategories.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home tap to open or close the drawer; it is never null here because
        // hasDrawerLayout returns true.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected int getActivityLayoutResourceId() {
        return R.layout.activity_category;
    }

    @Override
    protected boolean hasDrawerLayout() {
        return true;
    }
}
