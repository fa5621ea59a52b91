/*
 * Robolectric tests of the filter screen. One opens it from the suit editor's Effects button and
 * follows the picture through selection and back to the editor. One hosts it in a bare activity to
 * check when the intensity bar reaches the renderer. One points the filter asset at a missing
 * file. The tests share the static EffectController.filtersAsset, which restoreAsset puts back
 * after each one, and they advance time by idling the paused main looper rather than waiting.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.pellalix.cv.suit.photoeditor.Activities.CvEditorActivity;
import com.pellalix.cv.suit.photoeditor.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.wysaid.view.ImageGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import utils.ImageFileHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFragmentTest {

    /**
     * Runs after every test, so a test that points the asset at a missing file does not leave the
     * next test loading it.
     */
    @After
    public void restoreAsset() {
        EffectController.filtersAsset = "filters.json";
    }

    private static void idle(long millis) {
        // Moves the paused looper's clock forward and runs every task posted to fire within that
        // span, so delayed hides, scrolls and posted transactions happen on demand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Bitmap solid(int color) {
        // Every pixel of the 40x50 result is the given colour, so any getPixel read on it, or on a
        // copy, can be checked against that colour alone.
        Bitmap bitmap = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Shows the filter screen in a plain host without running the main looper. */
    private static FilterFragment show(FragmentActivity host) {
        // The listener drops the filtered bitmap; the bare-host tests only inspect the fragment's
        // own views.
        FilterFragment fragment = FilterFragment.newInstance(solid(Color.BLUE), bitmap -> { });
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).addToBackStack(null).commit();
        // Runs the commit now so requireView works on return, but leaves the looper unidled, so
        // work the fragment posts is still pending; the "surface not ready" checks depend on that.
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    private static void release(SeekBar bar, int progress) {
        // setProgress alone does not fire the stop-tracking callback, and the screen applies
        // intensity on release, so the release is fired by hand after the value is set.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void effectsOfTheSuitEditorHandTheFilteredPictureBack() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "user.png");
        // Writes a green PNG as the user's photo, a colour distinct from the red composed picture
        // used later.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            solid(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CvEditorActivity.class)
                .putExtra(ImageFileHelper.EXTRA_IMAGE_URI, Uri.fromFile(photo).toString());
        CvEditorActivity editor = Robolectric.buildActivity(CvEditorActivity.class, intent)
                .setup().visible().get();
        idle(1000); // the editor opens its eraser on start; Effects shows over it

        // The state a size crop leaves: the final picture shown and Effects enabled.
        Bitmap composed = solid(Color.RED);
        editor.saveView.setVisibility(View.GONE);
        editor.finalImageView.setVisibility(View.VISIBLE);
        editor.finalImageView.setImageBitmap(composed);
        editor.effectsButton.setEnabled(true);
        idle(100); // laid out, so Effects can capture it

        editor.effectsButton.performClick();
        idle(1000);
        FilterFragment fragment = (FilterFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("fragment_screen");
        View root = fragment.requireView();
        ImageGLSurfaceView gl = root.findViewById(R.id.surfaceView);
        Bitmap source = ((BitmapDrawable) gl.getDrawable()).getBitmap();
        // Red, not the green photo, shows that Effects captured the final picture view and not the
        // original photo.
        assertEquals(Color.RED, source.getPixel(0, 0)); // the picture alone, no margin

        // A tap centres "Mono": it is applied, its name pops up and the adapter marks it.
        DiscreteScrollView selector = root.findViewById(R.id.filterSelector);
        selector.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(300);
        // The config string is the one the asset holds for the tapped entry.
        assertEquals("@adjust saturation 0", gl.getFilterConfig());
        assertEquals("Mono", ((TextView) root.findViewById(R.id.filterIndicator)).getText().toString());
        assertTrue(selector.findViewHolderForAdapterPosition(2).itemView.isSelected());

        root.findViewById(R.id.cv_done_btn).performClick();
        idle(1000);
        assertFalse(fragment.isAdded());
        Bitmap shown = ((BitmapDrawable) editor.finalImageView.getDrawable()).getBitmap();
        // A new bitmap, not the one set on the view, shows the result was handed back rather than
        // left in place.
        assertTrue(shown != composed);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void intensityIsAppliedOnlyWithAConfigAfterTheSurfaceIsReady() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = show(host).requireView();
        ImageGLSurfaceView gl = root.findViewById(R.id.surfaceView);
        SeekBar bar = root.findViewById(R.id.intensityIndicator);
        DiscreteScrollView selector = root.findViewById(R.id.filterSelector);

        // Before the surface is ready: neither a release nor a scroll reaches the renderer.
        release(bar, 30);
        // The default intensity of 1 is untouched and no picture is on the surface yet, because
        // the looper has not run the posted setup.
        assertEquals(1f, gl.getFilterIntensity(), 0f);
        assertNull(gl.getDrawable());
        idle(1000);
        // Idling runs the posted setup, which puts the picture on the surface.
        assertNotNull(gl.getDrawable());

        // "No filter" is centred: a tap does not show the bar, a release applies nothing.
        assertEquals("", gl.getFilterConfig());
        gl.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        release(bar, 30);
        assertEquals(1f, gl.getFilterIntensity(), 0f);

        // A filter with a config: the tap shows the bar and a release applies its value.
        selector.smoothScrollToPosition(1);
        idle(1000);
        assertEquals("@adjust brightness 0.2", gl.getFilterConfig());
        // Entering a filter sets its default intensity, and the bar mirrors it as a percentage:
        // 0.75 becomes progress 75.
        assertEquals(0.75f, gl.getFilterIntensity(), 0f);
        assertEquals(75, bar.getProgress());
        gl.performClick();
        idle(400);
        assertEquals(View.VISIBLE, bar.getVisibility());
        release(bar, 40);
        // Progress maps back as progress / 100: 40 gives 0.4, with a small tolerance for float
        // rounding.
        assertEquals(0.4f, gl.getFilterIntensity(), 1e-6f);
        // The bar hides 5 s after the last touch.
        idle(4000);
        // 4 s after the release the bar is still up.
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(2000);
        // At 6 s it is gone, which places the hide somewhere between those two times.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aMissingFilterFileShowsTheToastAndClosesTheScreen() {
        EffectController.filtersAsset = "no-such-filters.json";
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FilterFragment fragment = show(host);
        // The toast appears during show itself, before any idling.
        assertEquals(host.getString(R.string.cv_resource_failed), ShadowToast.getTextOfLatestToast());
        idle(300);
        // Closing the screen is posted, so it takes 300 ms of idling to remove the fragment and
        // pop its back-stack entry.
        assertFalse(fragment.isAdded());
        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }
}
