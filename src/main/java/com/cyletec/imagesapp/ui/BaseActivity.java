/*
 * Base for screens whose layout is chosen by the subclass and that may hold a navigation drawer.
 * When hasDrawerLayout is true, onCreate fills the drawer from the drawer_items array and checks
 * the row passed in arg_checked_item. It wires each tap to start the categories or favourites
 * screen, handing the tapped row on, and then attaches an ActionBarDrawerToggle. onPostCreate
 * syncs that toggle. initAdView loads a banner for subclasses that call it.
 */
package com.cyletec.imagesapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyletec.imagesapp.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public abstract class BaseActivity extends AppCompatActivity {

    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call.
        setContentView(getActivityLayoutResourceId());
        mDrawerLayout = findViewById(R.id.drawer_layout);

        if (hasDrawerLayout()) {
            // Row 0 opens the categories, row 1 the favourites; the row of this screen is checked.
            ListView drawerList = findViewById(R.id.left_drawer);
            drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                    getResources().getStringArray(R.array.drawer_items)));
            drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // With no extra, row 0 (the categories) is checked.
            drawerList.setItemChecked(getIntent().getIntExtra("arg_checked_item", 0), true);
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent;
                    if (position == 0) {
                        intent = new Intent(BaseActivity.this, CategoryActivity.class);
                    } else {
                        intent = new Intent(BaseActivity.this, ImageActivity.class);
                        intent.setAction(ImageActivity.ACTION_SHOW_FAVOURITES);
                    }
                    // Passing the position on lets the new screen check the same drawer row.
                    intent.putExtra("arg_checked_item", position);
                    // The drawer is closed first, so it is not found open when the user comes
                    // back.
                    mDrawerLayout.closeDrawers();
                    startActivity(intent);
                }
            });

            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.string.drawer_open, R.string.drawer_close);
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            // Shows the up arrow, which the toggle draws as the drawer indicator.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle is null on screens whose hasDrawerLayout is false.
        if (mDrawerToggle != null) {
            // Runs after state restore, so the indicator matches whether the drawer is open.
            mDrawerToggle.syncState();
        }
    }

    protected abstract int getActivityLayoutResourceId();

    protected abstract boolean hasDrawerLayout();

    protected void initAdView() {
        // The subclass's layout must contain adView.
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
