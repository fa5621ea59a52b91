/*
 * Robolectric tests of the suit editor. Before each test the editor is built with a red 100x100
 * photo URI, AsyncTask work is made to run inline, and AdManager's shared interstitial is cleared.
 * One test walks the whole path: eraser, background, suit, size cut and save. The others use
 * showFinalPicture to put the editor straight into the post-crop state before checking share,
 * saving around a held or failing interstitial, Back order, and a launch without extras.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import static com.pellalix.cv.suit.photoeditor.TestSupport.idle;
import static com.pellalix.cv.suit.photoeditor.TestSupport.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellalix.cv.suit.photoeditor.R;
import com.pellalix.cv.suit.photoeditor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ads.AdManager;
import utils.ImageFileHelper;

/** The suit editor, opened as the import screen's Done opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CvEditorActivityTest {
    private CvEditorActivity editor;

    @Before
    public void open() throws Exception {
        // AsyncTask bodies run on the calling thread, so background work finishes within the click
        // that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // AdManager is a singleton; clearing its ad keeps an ad loaded by one test from delaying
        // another test's save.
        AdManager.getInstance().interstitialAd = null;
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CvEditorActivity.class).putExtra(ImageFileHelper.EXTRA_IMAGE_URI,
                Uri.fromFile(png("photo.png", 100, 100, Color.RED)).toString());
        editor = Robolectric.buildActivity(CvEditorActivity.class, intent).setup().visible().get();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private boolean shows(ImageView view, int drawable) {
        // A pixel-by-pixel comparison with the decoded resource, so it only holds when the view
        // shows that exact drawable.
        return shown(view).sameAs(BitmapFactory.decodeResource(editor.getResources(), drawable));
    }

    /** A tap on a list item, as a finger gives it (the lists use RecyclerItemClickListener). */
    private static void tap(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // Aims at the item's centre, taken from its layout bounds inside the list.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point, 50 ms apart, form a short press rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The state a size crop leaves: the final picture shown, save and share enabled. */
    private void showFinalPicture() {
        editor.saveView.setVisibility(View.GONE);
        editor.finalImageView.setVisibility(View.VISIBLE);
        editor.finalImageView.setImageBitmap(TestSupport.solid(60, 75, Color.GREEN));
        editor.saveButton.setEnabled(true);
        editor.shareButton.setEnabled(true);
        // The idle lets the views lay out with the new picture before a test clicks save or share.
        idle(100);
    }

    private File[] savedPictures() {
        File[] files = editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles gives null when the folder does not exist yet; an empty array lets the tests
        // check a count of 0.
        return files == null ? new File[0] : files;
    }

    @Test
    public void photoSuitBackgroundAndSizeCutAreSavedAsPng() {
        assertEquals(Color.RED, shown(editor.userImageView).getPixel(50, 50));
        // The editor starts on suit index 4 and background index 0.
        assertTrue(shows(editor.suitImageView, ImageFileHelper.suitResources[4]));
        assertTrue(shows(editor.backgroundImageView, ImageFileHelper.backgroundResources[0]));

        // The magic eraser opens on the photo; its Done hands the picture back and opens the backgrounds.
        idle(1000);
        View eraser = editor.getSupportFragmentManager().findFragmentByTag("fragment_screen").requireView();
        eraser.findViewById(R.id.cv_done_btn).performClick();
        idle(500);
        assertTrue(editor.backgroundButton.isEnabled());
        assertEquals(View.VISIBLE, editor.backgroundRecycler.getVisibility());

        tap(editor.backgroundRecycler, 2);
        assertTrue(shows(editor.backgroundImageView, ImageFileHelper.backgroundResources[2]));
        // Picking a background also hides its list.
        assertEquals(View.GONE, editor.backgroundRecycler.getVisibility());
        idle(500);
        editor.suitRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shows(editor.suitImageView, ImageFileHelper.suitResources[1]));
        assertEquals(View.GONE, editor.suitRecycler.getVisibility());

        editor.cutButton.performClick();
        idle(100);
        // Position 2 of the size list is the 4:5 entry.
        tap(editor.sizeRecycler, 2); // 4:5, saved at 800x1000 as "40*50"
        idle(300);
        TestSupport.crop(editor);
        Bitmap cut = shown(editor.finalImageView);
        // 4/5 = 0.8, allowed 0.02 for the pixel rounding of the crop.
        assertEquals(4f / 5f, cut.getWidth() / (float) cut.getHeight(), 0.02f);
        // After the cut, saving, sharing and Effects are enabled while suit and background changes
        // are locked.
        assertTrue(editor.saveButton.isEnabled() && editor.shareButton.isEnabled() && editor.effectsButton.isEnabled());
        assertFalse(editor.suitsButton.isEnabled() || editor.backgroundButton.isEnabled());

        idle(500); // the user looks at the cut picture, then saves it
        editor.saveButton.performClick();
        File saved = savedPictures()[0];
        // The file name carries the size label "40*50".
        assertTrue(saved.getName().startsWith("cv_suit_photo_resize_40*50"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(800, png.getWidth());
        assertEquals(1000, png.getHeight());
        // The cut picture scaled as it is: no empty side band, background, photo and suit in place.
        for (int y = 0; y < 1000; y += 10) {
            // ANDing two alphas in 0..255 gives 255 only when both are 255, so each sampled row
            // must be opaque at both the left and the right edge.
            assertEquals(255, Color.alpha(png.getPixel(0, y)) & Color.alpha(png.getPixel(799, y)));
        }
        int background = BitmapFactory.decodeResource(editor.getResources(), ImageFileHelper.backgroundResources[2]).getPixel(0, 0);
        // Reference colours are read from the resources at fixed points so the checks below do not
        // depend on the drawables' content.
        int suit = BitmapFactory.decodeResource(editor.getResources(), ImageFileHelper.suitResources[1]).getPixel(150, 390);
        // {x, y} in thousandths of the picture, and what stands there
        for (int[] at : new int[][]{{50, 50, background}, {200, 300, Color.RED}, {500, 300, Color.RED}, {500, 900, suit}}) {
            // Positions scale to the cut picture: x = thousandths × width / 1000.
            assertEquals(at[2], cut.getPixel(at[0] * cut.getWidth() / 1000, at[1] * cut.getHeight() / 1000));
            // The saved picture is 1000 tall, so a y in thousandths is already its pixel row; x is
            // scaled to its 800 width.
            assertEquals(at[2], png.getPixel(at[0] * 800 / 1000, at[1]));
        }
        assertTrue(editor.isFinishing());
        // A finished save closes the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void shareOffersTheFinalPictureThroughTheFileProvider() {
        showFinalPicture();
        editor.shareButton.performClick();
        idle(200);
        // Sharing writes temp_share_image.png under external "shared" and offers it through the
        // FileProvider root "external_files".
        assertEquals("/external_files/shared/temp_share_image.png", TestSupport.sharedUri(editor).getPath());
        Bitmap png = BitmapFactory.decodeFile(new File(editor.getExternalFilesDir("shared"), "temp_share_image.png").getPath());
        assertEquals(Color.GREEN, png.getPixel(0, 0)); // the picture alone, no margin
        TestSupport.onAndroid10(() -> {
            editor.shareButton.performClick();
            idle(200);
        });
        TestSupport.sharedUri(editor);
    }

    @Test
    public void saveWaitsUntilTheHeldInterstitialIsDismissed() {
        showFinalPicture();
        AdManager.getInstance().loadInterstitial(editor);
        editor.saveButton.performClick();
        // With an ad held, the save click shows a dialog first.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(500);
        // After 500 ms nothing is written yet; after 1500 ms exactly one file is, so the save
        // waited on the dialog and the ad.
        assertEquals(0, savedPictures().length);
        idle(1000);
        assertEquals(1, savedPictures().length);
        // The shown ad is taken out of AdManager once it is used.
        assertNull(AdManager.getInstance().interstitialAd);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveStillRunsWhenTheInterstitialFailsToShow() {
        showFinalPicture();
        AdManager.getInstance().loadInterstitial(editor);
        AdManager.getInstance().interstitialAd.show(editor); // an ad shows once; the save's show fails
        editor.saveButton.performClick();
        idle(1500);
        // With the show failing, the save still writes its file within the same 1500 ms and closes
        // the editor.
        assertEquals(1, savedPictures().length);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backClosesTheFragmentThenTheListThenTheScreen() {
        idle(1000);
        // The first Back, after the eraser has opened, pops its fragment without closing the
        // editor.
        editor.onBackPressed();
        idle(500);
        assertEquals(0, editor.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(editor.isFinishing());

        editor.cutButton.performClick();
        editor.onBackPressed();
        // With the size list open, Back only hides the list.
        assertEquals(View.GONE, editor.sizeRecycler.getVisibility());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withoutExtrasTheScreenToastsAndCloses() {
        CvEditorActivity bare = Robolectric.buildActivity(CvEditorActivity.class).setup().get();
        // With no photo URI the editor finishes during setup and shows the resource-failed toast.
        assertTrue(bare.isFinishing());
        assertEquals(bare.getString(R.string.cv_resource_failed), ShadowToast.getTextOfLatestToast());
    }
}
