/*
 * Robolectric tests of the saved-pictures screen. Each test writes PNGs into the app's external
 * Pictures folder with a chosen size, colour and modified time, then uses clicks to drive the
 * two-column grid, the ImageItemFragment page shown in R.id.frame, delete, share and the back
 * paths. TestSupport.idle advances the main looper between steps. The grid and page helpers read
 * the activity field, so they work only after start() or a test has built the screen.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import static com.pellalix.cv.suit.photoeditor.TestSupport.idle;
import static com.pellalix.cv.suit.photoeditor.TestSupport.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.pellalix.cv.suit.photoeditor.R;
import com.pellalix.cv.suit.photoeditor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.creation.ImageItemFragment;

/** The saved-pictures screen: its grid, and the picture page with delete and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CvCreationActivityTest {
    /**
     * Set by start() or by the first test before any helper runs; the helpers dereference it.
     */
    private CvCreationActivity activity;

    /** A PNG saved into the app's Pictures folder, as the editors save them. */
    private static File saved(String name, int width, int height, int color, long modified) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name);
        // Moves the generated PNG into Pictures; a failed rename fails the test here instead of
        // leaving an empty folder.
        assertTrue(png(name, width, height, color).renameTo(file));
        // The modified time orders the grid, newest first: 2_000_000 sorts before 1_000_000.
        file.setLastModified(modified);
        return file;
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.album_list);
    }

    private ImageItemFragment open(int position) {
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        // The 500 ms idle lets the click's fragment transaction finish; the result is null if no
        // page opened.
        idle(500);
        return (ImageItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private ImageItemFragment shown() {
        // Idles first so a pending close has finished; null then means no page is showing.
        idle(500);
        return (ImageItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static Bitmap thumb(RecyclerView grid, int position) {
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.item_image)).getDrawable()).getBitmap();
    }

    private void start() {
        activity = Robolectric.buildActivity(CvCreationActivity.class).setup().visible().get();
    }

    @Test
    public void savedPicturesAreListedOpenedAndDeleted() throws Exception {
        saved("cv_2.png", 90, 60, Color.BLUE, 2_000_000L);
        File older = saved("cv_1.png", 300, 200, Color.RED, 1_000_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launching from the main screen's button gives this screen the intent the app really
        // sends.
        main.findViewById(R.id.btn_creations).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(CvCreationActivity.class, started).setup().visible().get();
        idle(100);

        RecyclerView grid = grid();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(Color.BLUE, thumb(grid, 0).getPixel(1, 1)); // newest first
        assertEquals(Color.RED, thumb(grid, 1).getPixel(1, 1));
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop()); // two columns
        // Index 0 of the container holds the loading text seen in the empty-folder test; the
        // banner is added after it only when pictures exist.
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildAt(1) instanceof AdView);

        // The picture is shown full size; Back closes it.
        Bitmap full = ((BitmapDrawable) ((ImageView) open(1).requireView().findViewById(R.id.image_events)).getDrawable()).getBitmap();
        assertEquals(300, full.getWidth());
        assertEquals(200, full.getHeight());
        activity.onBackPressed();
        assertNull(shown());

        open(1).requireView().findViewById(R.id.delete_press).performClick();
        // One click removes the file, closes the page and shrinks the list.
        assertFalse(older.exists());
        assertNull(shown());
        assertEquals(1, grid.getAdapter().getItemCount());
        // The idle lets the grid rebind its remaining item before the thumbnail is read.
        idle(500);
        assertEquals(Color.BLUE, thumb(grid, 0).getPixel(1, 1));
        // The empty note stays hidden while one picture remains.
        assertEquals(View.GONE, activity.findViewById(R.id.directory_empty).getVisibility());

        // Then the back arrow closes the screen.
        activity.findViewById(R.id.back_press).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFolderShowsTheNoteAndAsksForNoBanner() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.directory_empty).getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
        ViewGroup ads = activity.findViewById(R.id.ad_view_container);
        // With no pictures the banner is never added next to the loading text.
        assertEquals(1, ads.getChildCount()); // only the "loading" text
    }

    @Test
    public void deleteOfAGoneFileToastsAndKeepsTheItemThenTheLastDeleteShowsTheNote() throws Exception {
        File file = saved("only.png", 40, 40, Color.GREEN, 1_000_000L);
        start();
        ImageItemFragment fragment = open(0);
        File kept = new File(file.getPath() + ".bak");
        // Renaming the file away from under the open page makes the next delete fail.
        assertTrue(file.renameTo(kept));

        fragment.requireView().findViewById(R.id.delete_press).performClick();
        assertEquals(activity.getString(R.string.txt_error_failed_to_load), ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid().getAdapter().getItemCount());
        // The failed delete keeps the page open on the same fragment and keeps the item in the
        // list.
        assertEquals(fragment, shown());

        // With the file back in place the same button now deletes it, and removing the last
        // picture swaps the grid for the empty note.
        assertTrue(kept.renameTo(file));
        fragment.requireView().findViewById(R.id.delete_press).performClick();
        assertNull(shown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.directory_empty).getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
    }

    @Test
    public void shareSendsAFileProviderUriAndTheArrowThenBackClose() throws Exception {
        File file = saved("shared.png", 40, 40, Color.GREEN, 1_000_000L);
        start();
        ImageItemFragment fragment = open(0);

        fragment.requireView().findViewById(R.id.share_press).performClick();
        // The file is shared through a FileProvider URI whose path is its "external_files" root
        // followed by the file's place under external files.
        assertEquals("/external_files/Pictures/" + file.getName(), TestSupport.sharedUri(activity).getPath());
        // Shares again with the conditions TestSupport.onAndroid10 sets, then reads the shared URI
        // again.
        TestSupport.onAndroid10(() -> fragment.requireView().findViewById(R.id.share_press).performClick());
        TestSupport.sharedUri(activity);

        fragment.requireView().findViewById(R.id.back_press).performClick();
        // The page's own arrow closes only the page; the activity's Back then finishes the screen.
        assertNull(shown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
