/*
 * Shows either one category's images or the saved favourites in a pager, one image at a time, with
 * buttons to step through them, toggle a favourite, share, save, set as wallpaper or edit. The
 * intent action picks the source: a category parcel, or the favourites set from the local
 * database. The same action also decides whether the navigation drawer exists. Share, save and
 * wallpaper follow one path: the button records a BitmapOperation, Picasso loads the current
 * image's URL into a held Target, the write-storage permission is checked or requested, and
 * handleLoadedBitmap applies the recorded operation. Interstitial ads live in one replaceable
 * field and are shown on every seventeenth step tap and before the image editor opens.
 */
package com.cyletec.imagesapp.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyletec.imagesapp.ApplicationConfig;
import com.cyletec.imagesapp.R;
import com.cyletec.imagesapp.ddbb.ApplicationDataContext;
import com.cyletec.imagesapp.helpers.BusHelper;
import com.cyletec.imagesapp.helpers.CroutonHelper;
import com.cyletec.imagesapp.model.Category;
import com.cyletec.imagesapp.model.CyletecImage;
import com.cyletec.imagesapp.ui.adapters.ImagesPagerAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseActivity {

    private static final String TAG = ImageActivity.class.getName();
    /**
     * Request code that onRequestPermissionsResult matches to tell this storage request apart from
     * others.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Intent action values that pick the image source. Any action other than ACTION_SHOW_ALL is
     * treated as favourites by onCreate and hasDrawerLayout.
     */
    public static final String ACTION_SHOW_FAVOURITES = "ARG_ACTION_SHOW_FAVOURITES";
    public static final String ACTION_SHOW_ALL = "ARG_ACTION_SHOW_ALL";

    /**
     * Extra key under which the current CyletecImage is handed to EditImageActivity.
     */
    public static final String EDITION_ID = "EDITION_ID";

    public static final String ARG_CATEGORY = "ARG_CATEGORY";

    /**
     * Images backing the pager, indexed by pager position; onCreate fills it from the category or
     * copies it from the favourites set.
     */
    private List<CyletecImage> mCyletecImages;
    private ViewPager viewPager;
    private ImagesPagerAdapter pagerAdapter;
    private ImageButton forwardBt;
    private ImageButton backwardBt;
    private ImageButton favouriteBt;
    private ImageButton shareBt;
    private ImageButton downloadBt;
    private ImageButton setWallpaperBt;
    private ImageButton editBt;
    private Category mCategory;
    private ApplicationDataContext applicationDataContext;
    private ProgressBar progressBar;
    /**
     * Operation chosen by the last share, download or wallpaper tap; it is read only when the
     * bitmap arrives in handleLoadedBitmap.
     */
    private BitmapOperation mBitmapOperation;
    /**
     * Created once and reused; it is kept in a field because Picasso holds only a weak reference
     * to a Target, so a local one could be collected before the bitmap arrives.
     */
    private Target loadTarget;
    /**
     * Replaced by each initInterstitial call, so isLoaded checks and listeners always apply to the
     * most recently requested ad.
     */
    private InterstitialAd interstitial;
    /**
     * Covering view shown while a periodic interstitial is pending; it is hidden when that ad
     * closes or fails to load.
     */
    private LinearLayout interstitialLoader;
    /**
     * Bitmap from the last finished load, held here so it survives a permission request and can be
     * handed on from onRequestPermissionsResult.
     */
    private Bitmap bitmap;
    private boolean dialogShown;
    /**
     * Counts forward and backward taps; checkInterstitial shows an ad whenever the count reaches a
     * multiple of 17.
     */
    int adCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts loading an ad at once, so one may be ready by the time the edit flow or the
        // periodic check wants it.
        initInterstitial();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // If this fails the field stays null: updateFavouriteButton checks for that, while
        // isFavourite, updateFavourite and getFavourites catch the resulting exception.
        try {
            applicationDataContext = new ApplicationDataContext(this);
        } catch (Exception e) {
            Log.e(TAG, "Can't get database");
        }

        //Analytics
        Tracker t = ((ApplicationConfig) getApplication()).getTracker(
                ApplicationConfig.TrackerName.APP_TRACKER);

        // The action must be set; in category mode the extras must carry ARG_CATEGORY, whose image
        // list becomes the pager's data.
        if (getIntent().getAction().equals(ACTION_SHOW_ALL)) {
            mCategory = getIntent().getExtras().getParcelable(ARG_CATEGORY);
            mCyletecImages = mCategory.getCyletecImages();
            setTitle(mCategory.getTitle());
            // Category mode has no drawer (see hasDrawerLayout), so it is kept locked closed.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            t.setScreenName(mCategory.getTitle());
        } else {
            setTitle(R.string.favourites);
            // This must run before the pager adapter is built, because it fills mCyletecImages in
            // favourites mode.
            getFavourites();
            t.setScreenName("Favorites");
        }
        // One screen-view hit is sent per creation, named after the category or "Favorites".
        t.send(new HitBuilders.AppViewBuilder().build());


        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        //ViewPager
        viewPager = findViewById(R.id.imagesViewPager);
        // The adapter gets the same list object, so pager positions and mCyletecImages indices
        // always match.
        pagerAdapter = new ImagesPagerAdapter(getSupportFragmentManager(), mCyletecImages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                supportInvalidateOptionsMenu();
            }
        });

        //Reference to buttons
        forwardBt = findViewById(R.id.forwardBt);
        backwardBt = findViewById(R.id.backwardBt);
        shareBt = findViewById(R.id.shareBt);
        downloadBt = findViewById(R.id.downloadBt);
        setWallpaperBt = findViewById(R.id.setWallpaperBt);
        editBt = findViewById(R.id.editBt);
        favouriteBt = findViewById(R.id.favouriteBt);
        interstitialLoader = findViewById(R.id.interstitialLoader);
        // Stays hidden until checkInterstitial reaches a multiple of 17.
        interstitialLoader.setVisibility(View.GONE);

        initAdView();

        forwardBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "images size = " + mCyletecImages.size() + " current = " + viewPager.getCurrentItem());

                // Forward wraps: from the last image, say position 4 of 5, the next tap goes to
                // position 0. Backward stops at position 0 and does not wrap.
                if (viewPager.getCurrentItem() < mCyletecImages.size() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    viewPager.setCurrentItem(0);
                }
                // The favourite icon and the ad counter are refreshed on every tap, even when the
                // position did not change.
                updateFavouriteButton();
                checkInterstitial();
            }
        });

        backwardBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                updateFavouriteButton();
                checkInterstitial();
            }
        });

        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share, download and wallpaper only record the operation here; the work happens
                // in handleLoadedBitmap once the current image's bitmap has loaded.
                mBitmapOperation = BitmapOperation.SHARE;
                loadCurrentImage();
            }
        });

        setWallpaperBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a yes records SET_WALLPAPER and starts the load; a no leaves
                // mBitmapOperation and the wallpaper untouched.
                new AlertDialog.Builder(ImageActivity.this)
                        .setMessage(R.string.dialog_wallpaper_set_image)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mBitmapOperation = BitmapOperation.SET_WALLPAPER;
                                loadCurrentImage();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });

        downloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBitmapOperation = BitmapOperation.DOWNLOAD;
                loadCurrentImage();
            }
        });

        favouriteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFavourite();
            }
        });

        editBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requests a fresh ad as soon as edit is tapped, so it can load while the dialog
                // is open; this replaces any ad loaded earlier.
                initInterstitial();

                new AlertDialog.Builder(ImageActivity.this)
                        .setMessage(R.string.dialog_want_to_edit)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // A load that has already ended without an ad starts again, so
                                // that the listener below hears how it ends.
                                if (!interstitial.isLoaded() && !interstitial.isLoading()) {
                                    initInterstitial();
                                }
                                // Shows the ad now if it has already loaded; otherwise the
                                // onAdLoaded callback below shows it once it is ready.
                                displayInterstitial();

                                // The editor is started from onAdClosed, so it opens after the
                                // interstitial has been shown and dismissed, or at once when no ad
                                // could be loaded.
                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        // The position is read when the ad closes; since the pager
                                        // cannot be swiped, it is still the image that was on
                                        // screen when edit was confirmed.
                                        int index = viewPager.getCurrentItem();
                                        CyletecImage cyletecImage = mCyletecImages.get(index);
                                        Intent intent = new Intent(ImageActivity.this, EditImageActivity.class);
                                        intent.putExtra(EDITION_ID, cyletecImage);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        displayInterstitial();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        super.onAdFailedToLoad(errorCode);
                                        // A failed load goes straight into the editor path, so
                                        // editing still opens without an ad.
                                        onAdClosed();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });

        // Returning true consumes every touch, so the pager cannot be swiped; pages change only
        // through the forward and backward buttons.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true; // the listener has consumed the event
            }
        });

        dialogShown = false;
        adCounter = 0;
        // Sets the icon for the first image; this has no effect when the list is empty.
        updateFavouriteButton();
    }

    @Override
    protected int getActivityLayoutResourceId() {
        return R.layout.activity_image;
    }

    @Override
    protected boolean hasDrawerLayout() {
        // The drawer exists only outside category mode, matching the lock set in onCreate.
        return !(getIntent().getAction().equals(ACTION_SHOW_ALL));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "activity onResume");
        // Registered only while in the foreground; onPause unregisters, so bus events reach this
        // activity only between onResume and onPause.
        BusHelper.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "activity onPause");
        BusHelper.unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In favourites mode the drawer toggle gets the first chance at the tap, before the home
        // item is treated as finish.
        if (getIntent().getAction().equals(ACTION_SHOW_FAVOURITES)) {
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_info:
                Intent intent = new Intent(this, InfoActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkInterstitial() {

        Log.d(TAG, "" + viewPager.getCurrentItem());

        adCounter++;
        // Example: taps 1 to 16 keep the loader hidden, tap 17 shows it and requests a new ad, and
        // the next one comes at tap 34.
        if (adCounter % 17 == 0) {
            interstitialLoader.setVisibility(View.VISIBLE);
            initAndShowInterstitial();
        } else {
            interstitialLoader.setVisibility(View.GONE);
        }
    }

    private void initAndShowInterstitial() {

        // A fresh ad is requested every time; the listener below shows it when it loads and hides
        // the loader when it closes or fails.
        initInterstitial();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "AD LOADED");
                displayInterstitial();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialLoader.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interstitialLoader.setVisibility(View.GONE);
            }
        });
    }

    public void initInterstitial() {
        // Each call builds a new ad object and starts its load; listeners set on the previous
        // object no longer apply to the field.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {
        // Does nothing while the ad is still loading; callers rely on an onAdLoaded listener to
        // show it later.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void setSelectedWallpaper(Bitmap bitmap) {

        // Replaces the device wallpaper with the loaded bitmap; any IOException from the wallpaper
        // manager ends in the error message instead of the confirmation.
        WallpaperManager wpm = WallpaperManager.getInstance(ImageActivity.this);

        try {
            wpm.setBitmap(bitmap);
            CroutonHelper.showConfirmMessage(this, R.string.image_set_wallpaper);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            CroutonHelper.showErrorMessage(this, R.string.image_set_wallpaper_error);
        } catch (IOException e) {
            e.printStackTrace();
            CroutonHelper.showErrorMessage(this, R.string.image_set_wallpaper_error);
        }
    }

    public void shareImage(Bitmap bitmap) {
        // The bitmap is written to a new MediaStore image entry at full JPEG quality, and that
        // entry's content URI is shared. Every share therefore adds one more entry.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        OutputStream outstream;
        try {
            outstream = getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            outstream.close();
        } catch (Exception e) {
            System.err.println(e.toString());
            CroutonHelper.showErrorMessage(this, R.string.error);
            // If the write fails, the chooser is not opened.
            return;
        }

        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    private void downloadImage(Bitmap bitmap) {

        try {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Saved files use quality 40 while shares use 100, so saved copies are smaller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

            // Example: pager position 3 gives Downloads/<app name>_3.jpg. The name depends only on
            // the position, so saving another image at the same position writes to the same path,
            // and FileOutputStream truncates it.
            String filePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS)
                    + File.separator
                    + getResources().getString(R.string.app_name)
                    + "_" + viewPager.getCurrentItem() + ".jpg";

            Log.d(TAG, filePath);

            File f = new File(filePath);
            // createNewFile returns false when the file already exists; that result is ignored,
            // and the stream below opens the file either way.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }

            //Notify gallery
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            ImageActivity.this.sendBroadcast(mediaScanIntent);

            CroutonHelper.showConfirmMessage(this, R.string.image_saved_gallery);

        } catch (IOException e) {
            CroutonHelper.showErrorMessage(this, R.string.image_saved_error);
            e.printStackTrace();
        }
    }

    private void loadCurrentImage() {
        // Entry point of the shared load path; mBitmapOperation must already be set by the tapped
        // button.
        int index = viewPager.getCurrentItem();
        CyletecImage cyletecImage = mCyletecImages.get(index);

        loadBitmap(cyletecImage.getUrl());
    }

    public void loadBitmap(String url) {

        // The progress bar stays visible until handleLoadedBitmap, a load failure or a denied
        // permission hides it.
        progressBar.setVisibility(View.VISIBLE);

        if (loadTarget == null) {
            loadTarget = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
                    bitmap = b;
                    // The storage permission is checked for every operation, wallpaper included,
                    // before the bitmap is used.
                    checkWriteStoragePermission();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    progressBar.setVisibility(View.GONE);
                    CroutonHelper.showErrorMessage(ImageActivity.this, R.string.error);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
        }

        // Picasso delivers the result to loadTarget on the main thread.
        Picasso.with(this).load(url).into(loadTarget);
    }

    public void handleLoadedBitmap(Bitmap b) {

        progressBar.setVisibility(View.GONE);

        // mBitmapOperation must be set before the load starts; each of the three buttons sets it
        // first.
        switch (mBitmapOperation) {
            case SET_WALLPAPER:
                setSelectedWallpaper(b);
                break;
            case SHARE:
                shareImage(b);
                break;
            case DOWNLOAD:
                downloadImage(b);
                break;
        }
    }

    /*
    FAVOURITES
     */
    private void updateFavourite() {

        // Toggles the current image. If it is already a favourite, its stored row is removed;
        // otherwise a new row holding its id and URL is added. Each branch saves the set at once.
        int index = viewPager.getCurrentItem();
        CyletecImage cyletecImage = mCyletecImages.get(index);

        if (isFavourite(cyletecImage)) {

            try {
                // Refills the favourites set with only the rows whose cyletecImageId matches, so
                // index 0 is the favourite to remove.
                String[] values = {Integer.toString(cyletecImage.getId())};
                applicationDataContext.getFavouritesSet()
                        .fill("cyletecImageId = ?", values, "id");

                CyletecImage favourite = applicationDataContext.getFavouritesSet().get(0);
                applicationDataContext.getFavouritesSet().remove(favourite);
                applicationDataContext.getFavouritesSet().save();

                CroutonHelper.showConfirmMessage(this, R.string.favourite_removed);

                // In favourites mode the removed image is still in the pager's list, so the
                // activity restarts itself with the same action to reload the list and finishes
                // this instance.
                if (getIntent().getAction().equals(ACTION_SHOW_FAVOURITES)) {

                    Intent intent = new Intent(this, ImageActivity.class);
                    intent.setAction(ACTION_SHOW_FAVOURITES);
                    intent.putExtra("arg_checked_item", 1);
                    startActivity(intent);
                    finish();
                }

            } catch (Exception e) {
                Log.e(TAG, "can't save favourite");
                CroutonHelper.showErrorMessage(
                        ImageActivity.this, R.string.error_saving_favourite);
            }

        } else {

            try {
                // Only the id and URL are copied into the new favourite before it is added and
                // saved.
                CyletecImage favourite = new CyletecImage();
                favourite.setId(cyletecImage.getId());
                favourite.setUrl(cyletecImage.getUrl());

                applicationDataContext.getFavouritesSet().add(favourite);
                applicationDataContext.getFavouritesSet().save();

                CroutonHelper.showConfirmMessage(this, R.string.favourite_saved);
            } catch (Exception e) {
                Log.e(TAG, "can't save favourite");
                CroutonHelper.showErrorMessage(this, R.string.error_saving_favourite);
            }
        }
        // Runs after both branches, on success or failure, so the icon shows the database state
        // that isFavourite reads.
        updateFavouriteButton();
    }

    private void updateFavouriteButton() {

        // Guards the get below: with an empty list, such as no favourites, getCurrentItem is 0 and
        // get(0) would throw.
        if (mCyletecImages.size() > 0) {
            int index = viewPager.getCurrentItem();
            CyletecImage cyletecImage = mCyletecImages.get(index);

            if (applicationDataContext != null) {
                if (isFavourite(cyletecImage)) {
                    favouriteBt.setImageResource(R.drawable.ic_action_favourite_selected);
                } else {
                    favouriteBt.setImageResource(R.drawable.ic_action_favourite);
                }
            }
        }
    }

    private boolean isFavourite(CyletecImage cyletecImage) {

        // The answer comes from the same filtered fill that updateFavourite uses, testing whether
        // any row came back; a database error counts as not a favourite. The call leaves the
        // favourites set holding only the filtered rows.
        boolean r = true;
        try {
            String[] values = {Integer.toString(cyletecImage.getId())};
            applicationDataContext.getFavouritesSet()
                    .fill("cyletecImageId = ?", values, "id");

            r = applicationDataContext.getFavouritesSet().size() > 0;
        } catch (Exception e) {
            Log.e(TAG, "error getting elements");
            r = false;
        }

        return r;
    }

    private void getFavourites() {

        try {
            applicationDataContext.getFavouritesSet().fill();

            // Copies the set into a new list, because isFavourite and updateFavourite later refill
            // the same set with a filter and would otherwise change the pager's data.
            mCyletecImages = new ArrayList<>(applicationDataContext.getFavouritesSet());
        } catch (Exception e) {
            Log.e(TAG, "ERROR getting favourites = " + e.getMessage());
            CroutonHelper.showErrorMessage(this, R.string.error_getting_favourites);
            // An empty list on error leads into the no-favourites dialog below.
            mCyletecImages = new ArrayList<>();
        }

        // With nothing to show, a dialog that cannot be cancelled sends the user to
        // CategoryActivity and finishes this activity.
        if (mCyletecImages.size() == 0) {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.no_favourites)
                    .setMessage(R.string.no_favourites_message)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ImageActivity.this, CategoryActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }
    }

    private void checkWriteStoragePermission() {
        // When the permission is already granted, the loaded bitmap is handled at once; otherwise
        // the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            handleLoadedBitmap(bitmap);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // A cancelled request delivers an empty result array
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Handles the bitmap that onBitmapLoaded stored before the request was made.
                    handleLoadedBitmap(bitmap);
                } else {
                    progressBar.setVisibility(View.GONE);
                    CroutonHelper.showErrorMessage(ImageActivity.this, R.string.permissions_error);
                }
                return;
            }
            default:
                // Other request codes hide the progress bar and pass the result to the base class.
                progressBar.setVisibility(View.GONE);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Action to apply once the current image's bitmap has loaded; the share, download and
     * wallpaper buttons select it.
     */
    private enum BitmapOperation {
        SET_WALLPAPER,
        SHARE,
        DOWNLOAD
    }
}
