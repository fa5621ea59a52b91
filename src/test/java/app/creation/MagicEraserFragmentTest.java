/*
 * Robolectric tests of the eraser screen that the editor opens on a saved 100x100 photo. They
 * cover manual strokes drawn above the finger, auto-clear, zoom mode, undo and redo, and handing
 * the result back to the editor. Touches go to gestureView, and colours are read from drawView's
 * drawing cache around its centre (cx, cy), where the red and blue halves meet, so cx - 20 reads
 * red and cx + 20 reads blue.
 */
package app.creation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.pellalix.cv.suit.photoeditor.Activities.CvEditorActivity;
import com.pellalix.cv.suit.photoeditor.MagicEraser.DrawView;
import com.pellalix.cv.suit.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import utils.ImageFileHelper;

/** The editor opens the eraser on its photo: a red left half and a blue right half. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicEraserFragmentTest {
    private CvEditorActivity editor;
    private View root;
    private DrawView drawView;
    private int cx, cy;

    @Before
    public void openEraser() throws Exception {
        // AsyncTasks run inline, so an auto-clear or a save finishes once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas left = new Canvas(photo);
        // The clip limits drawColor to x 0 to 49, painting the left half red over the blue.
        left.clipRect(0, 0, 50, 100);
        left.drawColor(Color.RED);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, CvEditorActivity.class)
                .putExtra(ImageFileHelper.EXTRA_IMAGE_URI, Uri.fromFile(file).toString());
        editor = Robolectric.buildActivity(CvEditorActivity.class, intent).setup().get();
        // Lets the editor's posted start-up work run, including showing the eraser, before the
        // fragment is looked up by tag.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        root = editor.getSupportFragmentManager().findFragmentByTag("fragment_screen").requireView();
        drawView = root.findViewById(R.id.drawView);
        cx = drawView.getWidth() / 2;
        cy = drawView.getHeight() / 2;
        // The erase point is 40 px above the finger.
        ((SeekBar) root.findViewById(R.id.offsetBar)).setProgress(40);
    }

    private void touch(int action, float x, float y) {
        // Down and event times are 0 and the meta state is 0; events go to the gesture overlay,
        // not to drawView itself.
        root.findViewById(R.id.gestureView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A horizontal drag whose erase point runs along row y, from cx - 20 to cx + 20. */
    private void stroke(int y) {
        // The finger stays 40 px below row y, so with the 40 px offset the erase point runs along
        // row y.
        touch(MotionEvent.ACTION_DOWN, cx - 20, y + 40);
        touch(MotionEvent.ACTION_MOVE, cx, y + 40);
        touch(MotionEvent.ACTION_MOVE, cx + 20, y + 40);
        touch(MotionEvent.ACTION_UP, cx + 20, y + 40);
    }

    private int pixel(int x, int y) {
        // An alpha of 0 here marks an erased pixel.
        return drawView.getDrawingCache().getPixel(x, y);
    }

    @Test
    public void manualStrokeClearsItsOffsetPathOnly() {
        assertEquals(Color.RED, pixel(cx - 20, cy));
        stroke(cy);
        // Both ends of the stroke are cleared.
        assertEquals(0, Color.alpha(pixel(cx - 20, cy)));
        assertEquals(0, Color.alpha(pixel(cx + 20, cy)));
        // The finger's own row, 40 px lower, and the rest stay.
        assertEquals(Color.RED, pixel(cx - 20, cy + 40));
        assertEquals(Color.BLUE, pixel(cx + 20, cy - 40));
    }

    @Test
    public void autoClearClearsTheTappedRegionOnly() {
        // In auto-clear mode a tap clears a region; the loading modal stays up until the looper
        // runs the work.
        root.findViewById(R.id.auto_clear_button).performClick();
        touch(MotionEvent.ACTION_DOWN, cx - 20, cy);
        touch(MotionEvent.ACTION_UP, cx - 20, cy);
        assertEquals(View.VISIBLE, root.findViewById(R.id.loadingModal).getVisibility());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, root.findViewById(R.id.loadingModal).getVisibility());
        assertEquals(0, Color.alpha(pixel(cx - 20, cy)));
        // A point 20 px further left and 60 px lower is cleared as well, so the region spreads
        // across the red half beyond the tap.
        assertEquals(0, Color.alpha(pixel(cx - 40, cy + 60)));
        // The blue half across the border is untouched.
        assertEquals(Color.BLUE, pixel(cx + 20, cy));
        assertTrue(root.findViewById(R.id.iv_undo).isEnabled());
    }

    @Test
    public void zoomModeErasesNothing() {
        // With zoom mode on, the same tap must leave the photo as it was and record no history.
        root.findViewById(R.id.zoom_button).performClick();
        // A tap: Robolectric's activity has no display for the layout's scroll handling.
        touch(MotionEvent.ACTION_DOWN, cx - 20, cy + 40);
        touch(MotionEvent.ACTION_UP, cx - 20, cy + 40);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Color.RED, pixel(cx - 20, cy));
        assertFalse(root.findViewById(R.id.iv_undo).isEnabled());
    }

    @Test
    public void undoRestoresAndRedoReapplies() {
        View undo = root.findViewById(R.id.iv_undo);
        View redo = root.findViewById(R.id.iv_redo);
        // Undo starts disabled, and a single stroke enables it while redo stays off.
        assertFalse(undo.isEnabled());
        stroke(cy);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        assertEquals(Color.RED, pixel(cx - 20, cy));
        // After one stroke there is one step of history, so a single undo disables undo again.
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        assertEquals(0, Color.alpha(pixel(cx - 20, cy)));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void doneHandsTheErasedPictureToTheEditor() {
        stroke(cy);
        // Done saves the drawing through SaveBitmapTask; idling the looper finishes the save and
        // the hand-back.
        root.findViewById(R.id.cv_done_btn).performClick();
        shadowOf(getMainLooper()).idle();
        // The editor's bitmap keeps the erased row and the untouched row of the finger.
        assertEquals(0, Color.alpha(editor.userBitmap.getPixel(cx - 20, cy)));
        assertEquals(Color.RED, editor.userBitmap.getPixel(cx - 20, cy + 40));
        // Once the eraser fragment is removed, the editor enables its background button.
        assertTrue(editor.backgroundButton.isEnabled());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("fragment_screen"));
    }
}
