/*
 * Drives ImageActivity under Robolectric, either on a category of freshly written PNG files or on
 * favourites stored through ApplicationDataContext. The tests check the title, the pages, the
 * drawer, the started intents, the favourites table, the files written and the messages shown.
 * Every activity is built through show, which grants the storage permission and runs the main
 * looper. waitFor then lets Picasso's background loads and posted work finish before a test
 * asserts.
 */
package com.cyletec.imagesapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import com.cyletec.imagesapp.R;
import com.cyletec.imagesapp.ddbb.ApplicationDataContext;
import com.cyletec.imagesapp.model.Category;
import com.cyletec.imagesapp.model.CyletecImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.keyboardsurfer.android.widget.crouton.Crouton;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    /**
     * The permission that show grants before each build and that the permission test denies.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearCroutons() {
        // Croutons queue outside any one activity, so cancelling them keeps one test's message
        // from satisfying another test's shows check.
        Crouton.cancelAllCroutons();
    }

    @Test
    public void categoryShowsTitlePagesFirstImageLockedDrawerAndSendsAHit() throws Exception {
        // Three distinct temp files, given ids 1 to 3.
        ImageActivity activity = showCategory(image(), image(), image());
        assertEquals("Test", activity.getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.imagesViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The first page's view is the ImageView from ImageFragment; it gets a drawable once
        // Picasso has loaded the file.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // A category screen is expected to keep the drawer locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // The first Tracker log line is expected to name the category title as the screen.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("screen=Test"));
    }

    @Test
    public void forwardWrapsBackStopsAndEvery17thPressShowsAnInterstitial() throws Exception {
        ImageActivity activity = showCategory(image(), image(), image());
        ViewPager pager = activity.findViewById(R.id.imagesViewPager);
        View loader = activity.findViewById(R.id.interstitialLoader);
        // Backward on the first image stays at 0, but it still counts as press 1.
        click(activity, R.id.backwardBt);
        assertEquals(0, pager.getCurrentItem());
        // Presses 2 to 4: forward from the last image (index 2) wraps back to 0.
        for (int expected : new int[]{1, 2, 0}) {
            click(activity, R.id.forwardBt);
            assertEquals(expected, pager.getCurrentItem());
        }
        // Presses 5 to 16 must leave the loader hidden.
        for (int press = 5; press <= 16; press++) {
            click(activity, R.id.forwardBt);
        }
        assertEquals(View.GONE, loader.getVisibility());
        // Press 17 shows the loader, and idle then lets the interstitial work hide it again.
        click(activity, R.id.forwardBt);
        assertEquals(View.VISIBLE, loader.getVisibility());
        idle();
        assertEquals(View.GONE, loader.getVisibility());

        // With no network, presses 18 to 34 reach the next multiple of 17, and the loader is
        // expected to be hidden once the failed ad load has run.
        disconnect();
        for (int press = 18; press <= 34; press++) {
            click(activity, R.id.forwardBt);
        }
        idle();
        assertEquals(View.GONE, loader.getVisibility());
    }

    @Test
    public void menuInfoOpensInfoAndUpFinishes() throws Exception {
        ImageActivity activity = showCategory(image());
        // The info menu item must start InfoActivity.
        shadowOf(activity).clickMenuItem(R.id.action_info);
        assertEquals(InfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // On a category screen the home item finishes the activity, unlike on the favourites
        // screen below.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editConfirmedOpensTheEditorWithTheCurrentImage() throws Exception {
        ImageActivity activity = showCategory(image(), image());
        // Forward moves to the second image, id 2, which the editor must receive.
        click(activity, R.id.forwardBt);
        click(activity, R.id.editBt);
        confirmDialog();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, ((CyletecImage) intent.getParcelableExtra(ImageActivity.EDITION_ID)).getId());
        // Builds the editor from the very intent that was started and checks that it loads the
        // image.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        waitFor(() -> ((ImageView) editor.findViewById(R.id.image)).getDrawable() != null);

        // Even with no network, a confirmed edit must still open the editor.
        disconnect();
        click(activity, R.id.editBt);
        confirmDialog();
        assertEquals(EditImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteButtonSavesThenRemovesOnlyTheFirstRowOfTheImage() throws Exception {
        ImageActivity activity = showCategory(image(), image());
        // Saves the first image, id 1, as a favourite.
        click(activity, R.id.favouriteBt);
        waitFor(() -> shows(activity, R.string.favourite_saved));
        // The icon shows whether the current page's image is a favourite, so it changes as the
        // pager moves.
        assertFavouriteIcon(activity, R.drawable.ic_action_favourite_selected);
        click(activity, R.id.forwardBt);
        assertFavouriteIcon(activity, R.drawable.ic_action_favourite);
        click(activity, R.id.backwardBt);
        assertFavouriteIcon(activity, R.drawable.ic_action_favourite_selected);
        assertEquals(1, favourites().get(0).getId());

        // Adds a second row for image id 1 with another url. The next tap is expected to delete
        // only the first row, leaving this one.
        addFavourite(1, "file:///second.png");
        click(activity, R.id.favouriteBt);
        waitFor(() -> shows(activity, R.string.favourite_removed));
        assertEquals(1, favourites().size());
        assertEquals("file:///second.png", favourites().get(0).getUrl());
    }

    @Test
    public void favouritesViewPagesTheFavouritesAndRestartsAfterARemoval() throws Exception {
        // Two favourites, ids 4 and 6, each with its own new file.
        addFavourite(4, image());
        addFavourite(6, image());
        // The favourites view takes no category.
        ImageActivity activity = show(ImageActivity.ACTION_SHOW_FAVOURITES, null);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.imagesViewPager)).getAdapter().getCount());
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("screen=Favorites"));
        assertFavouriteIcon(activity, R.drawable.ic_action_favourite_selected);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Here the home item must not finish the activity.
        assertFalse(activity.isFinishing());

        // Moves to id 6 and unfavourites it. The activity is then expected to restart the
        // favourites view with drawer row 1 checked and to finish itself.
        click(activity, R.id.forwardBt);
        click(activity, R.id.favouriteBt);
        assertEquals(4, favourites().get(0).getId());
        assertEquals(1, favourites().size());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.ACTION_SHOW_FAVOURITES, restart.getAction());
        assertEquals(1, restart.getIntExtra("arg_checked_item", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noFavouritesDialogLeadsBackToTheCategories() {
        // The favourites table is empty here, so a dialog appears; its negative button must lead
        // to CategoryActivity.
        ImageActivity activity = show(ImageActivity.ACTION_SHOW_FAVOURITES, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(CategoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadWritesAJpegIntoDownloadsAndAsksForAScan() throws Exception {
        ImageActivity activity = showCategory(image(), image());
        // Downloads the second image; the test expects the file to be named ImagesApp_1.jpg.
        click(activity, R.id.forwardBt);
        click(activity, R.id.downloadBt);
        waitFor(() -> shows(activity, R.string.image_saved_gallery));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ImagesApp_1.jpg");
        assertJpeg(new FileInputStream(file));
        // The first broadcast must carry the written file's uri, asking for it to be scanned.
        assertEquals(Uri.fromFile(file), shadowOf(app).getBroadcastIntents().get(0).getData());
    }

    @Test
    public void shareWritesTheJpegIntoMediaStoreAndOpensAChooser() throws Exception {
        ImageActivity activity = showCategory(image());
        click(activity, R.id.shareBt);
        // Sharing runs asynchronously, so the test waits until some activity has been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The EXTRA_STREAM uri of the wrapped share intent must open to a JPEG.
        assertJpeg(app.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void setWallpaperConfirmedSetsTheImage() throws Exception {
        ImageActivity activity = showCategory(image());
        click(activity, R.id.setWallpaperBt);
        confirmDialog();
        waitFor(() -> shows(activity, R.string.image_set_wallpaper));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper keeps the 40x30 size that image() wrote.
        assertEquals(40, wallpaper.getWidth());
        assertEquals(30, wallpaper.getHeight());
    }

    @Test
    public void deniedPermissionAndFailedLoadShowErrors() throws Exception {
        ImageActivity activity = showCategory(image());
        // Denied after show granted it, so the download must ask again.
        shadowOf(app).denyPermissions(STORAGE);
        click(activity, R.id.downloadBt);
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The denial is delivered by hand through onRequestPermissionsResult, using the recorded
        // request code.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> shows(activity, R.string.permissions_error));
        // After an error, the progress bar must be hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // A url to a file that does not exist, so loading it fails.
        ImageActivity missing = showCategory("file:///no/such/image.png");
        click(missing, R.id.shareBt);
        waitFor(() -> shows(missing, R.string.error));
        assertEquals(View.GONE, missing.findViewById(R.id.progressBar).getVisibility());
    }

    private ImageActivity showCategory(String... urls) {
        List<CyletecImage> images = new ArrayList<>();
        for (String url : urls) {
            // Ids follow list order from 1, so the first url gets id 1 and the second id 2.
            images.add(cyletecImage(images.size() + 1, url));
        }
        // Every screen built through showCategory is titled Test.
        return show(ImageActivity.ACTION_SHOW_ALL, new Category("Test", images));
    }

    private ImageActivity show(String action, Category category) {
        // Granted before every build, so the save flows do not stop at a permission request.
        shadowOf(app).grantPermissions(STORAGE);
        Intent intent = new Intent(app, ImageActivity.class).setAction(action)
                .putExtra(ImageActivity.ARG_CATEGORY, category);
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        // Runs the work the activity posted to the main thread during setup.
        idle();
        return activity;
    }

    /** Writes a new 40x30 PNG for the test and returns its url. */
    private String image() throws Exception {
        // createTempFile picks a new name on each call, so every image gets its own url.
        File file = File.createTempFile("image", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private static CyletecImage cyletecImage(int id, String url) {
        CyletecImage cyletecImage = new CyletecImage();
        cyletecImage.setId(id);
        cyletecImage.setUrl(url);
        return cyletecImage;
    }

    private List<CyletecImage> favourites() {
        // A fresh helper reads the table as the activity left it.
        ApplicationDataContext dataContext = new ApplicationDataContext(app);
        dataContext.getFavouritesSet().fill();
        return dataContext.getFavouritesSet();
    }

    private void addFavourite(int id, String url) {
        ApplicationDataContext dataContext = new ApplicationDataContext(app);
        dataContext.getFavouritesSet().add(cyletecImage(id, url));
        // The add queues the image and save inserts exactly one row for it.
        dataContext.getFavouritesSet().save();
    }

    /** Leaves no active network, so that ads fail to load. */
    private void disconnect() {
        // A null active network info is what this method uses to mean no network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void assertFavouriteIcon(Activity activity, int drawable) {
        ImageView button = activity.findViewById(R.id.favouriteBt);
        // Compares the resource id the button's drawable was created from.
        assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    private static void assertJpeg(InputStream in) throws Exception {
        // Checks the first two bytes against the JPEG start-of-image marker.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
    }

    private static void confirmDialog() {
        // idle before the click lets the dialog appear, and idle after it runs what the click
        // posted.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static boolean shows(Activity activity, int message) {
        ArrayList<View> found = new ArrayList<>();
        // Finds any view in the window whose text contains the message.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(message),
                View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and Picasso's threads run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms of looper time plus 10 ms of real sleep, so about 5 seconds
        // pass before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep gives Picasso's worker threads time to run, which idleFor alone does
            // not.
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
