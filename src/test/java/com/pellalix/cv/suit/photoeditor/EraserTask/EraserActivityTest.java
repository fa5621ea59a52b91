/*
 * Drives EraserActivity under Robolectric with native graphics by sending synthetic touches to its
 * drawing view and reading pixel alpha back from image views. Each test opens the eraser in one of
 * two ways: from a running CvEditorActivity, whose bitmap is handed over through ImageStore's
 * shared bitmap, or from a file uri. It then strokes across the picture and checks done, undo and
 * redo, surviving the lifecycle, pinch zoom and the unknown-source error. The offset seek bar is
 * set to 40, so the brush sits 40 screen px above the finger.
 */
package com.pellalix.cv.suit.photoeditor.EraserTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pellalix.cv.suit.photoeditor.Activities.CvEditorActivity;
import com.pellalix.cv.suit.photoeditor.Extras.ImageStore;
import com.pellalix.cv.suit.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.ImageFileHelper;

/** EraserActivity on a red 200x200 picture, erasing with its finger 40 px below the brush. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<EraserActivity> controller;
    private EraserActivity eraser;
    /**
     * Set by openEraser, which must run before any touch helper because they all dispatch to this
     * view.
     */
    private TouchImageView drawing;

    /**
     * A 200x200 opaque red PNG in the cache folder, so every untouched pixel reads alpha 255 and
     * an erased one reads 0.
     */
    private String photoUri() throws IOException {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private CvEditorActivity openEditor(Intent intent) {
        return Robolectric.buildActivity(CvEditorActivity.class, intent).setup().get();
    }

    private void openEraser(String source, String uri) {
        Intent intent = new Intent(context, EraserActivity.class)
                .putExtra(ImageStore.KEY_SOURCE, source).putExtra(ImageStore.KEY_URI, uri);
        // setup() creates, starts, resumes and shows the activity; idling the main looper then
        // runs the work it posted, before the view is looked up and the offset is set.
        controller = Robolectric.buildActivity(EraserActivity.class, intent).setup();
        eraser = controller.get();
        shadowOf(getMainLooper()).idle();
        drawing = eraser.findViewById(R.id.drawingImageView);
        ((SeekBar) eraser.findViewById(R.id.sb_offset)).setProgress(40);
    }

    /** Editor running on the photo, then the eraser on its bitmap. */
    private CvEditorActivity openFromEditor() throws IOException {
        CvEditorActivity editor = openEditor(new Intent(context, CvEditorActivity.class)
                .putExtra(ImageFileHelper.EXTRA_IMAGE_URI, photoUri()));
        // The eraser gets a separate mutable copy of the editor's bitmap, and the source
        // editor_iv_bitmap with no uri makes it take that copy.
        ImageStore.setSharedBitmap(editor.userBitmap.copy(Bitmap.Config.ARGB_8888, true));
        openEraser("editor_iv_bitmap", null);
        return editor;
    }

    private void touch(int action, float x, float y) {
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Two fingers on row y of the view. */
    private void touch2(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties()};
        // Both pointer ids default to 0, so the second needs id 1 to count as another finger.
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(),
                new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[1].x = x1;
        at[0].y = at[1].y = y;
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Drags along the picture's row y from x 40 to 160, mapped through the view's zoom. */
    private void stroke(int y) {
        float zoom = drawing.getCurrentZoom();
        PointF t = drawing.getTransForm();
        // A picture point maps to the screen as translation plus coordinate times zoom, and 40 is
        // added for the offset so the brush lands on row y; for example, zoom 2, t.y 10 and row
        // 100 put the finger at 250 and the brush at 210.
        float fingerY = t.y + y * zoom + 40;
        touch(MotionEvent.ACTION_DOWN, t.x + 40 * zoom, fingerY);
        // Thirteen moves, 10 picture px apart, so the stroke passes column 100, which the tests
        // read.
        for (int x = 40; x <= 160; x += 10) {
            touch(MotionEvent.ACTION_MOVE, t.x + x * zoom, fingerY);
        }
        touch(MotionEvent.ACTION_UP, t.x + 160 * zoom, fingerY);
    }

    private static int alpha(ImageView view, int x, int y) {
        return Color.alpha(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y));
    }

    @Test
    public void erasedStrokeGoesToTheRunningEditor() throws IOException {
        CvEditorActivity editor = openFromEditor();
        stroke(100);
        assertEquals(0, alpha(drawing, 100, 100));

        eraser.findViewById(R.id.iv_done).performClick();
        assertEquals(0, alpha(editor.userImageView, 100, 100));
        // The pixel 40 rows below stays opaque, so the erasing stayed in a band around the brush's
        // row.
        assertEquals(255, alpha(editor.userImageView, 100, 100 + 40));
        assertTrue(eraser.isFinishing());
    }

    @Test
    public void undoRestoresAndRedoReapplies() throws IOException {
        openFromEditor();
        View undo = eraser.findViewById(R.id.iv_undo);
        View redo = eraser.findViewById(R.id.iv_redo);
        stroke(100);
        assertTrue(undo.isEnabled());

        undo.performClick();
        assertEquals(255, alpha(drawing, 100, 100));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        assertEquals(0, alpha(drawing, 100, 100));
        assertFalse(redo.isEnabled());
    }

    @Test
    public void leavingAndComingBackKeepsTheStrokes() throws IOException {
        openFromEditor();
        stroke(100);
        // The activity is stopped and restarted without being recreated, and both the strokes and
        // the undo history must come through.
        controller.pause().stop().restart().start().resume();
        assertFalse(eraser.isFinishing());
        assertEquals(0, alpha(drawing, 100, 100));
        assertTrue(eraser.findViewById(R.id.iv_undo).isEnabled());
    }

    @Test
    public void secondFingerCancelsTheShortStrokeAndZoomsLaterStrokes() throws IOException {
        openFromEditor();
        float zoom = drawing.getCurrentZoom();
        PointF t = drawing.getTransForm();
        // The brush goes over picture point (100, 50), with the finger 40 px below it.
        float x = t.x + 100 * zoom, y = t.y + 50 * zoom + 40;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 20, y);
        assertEquals(0, alpha(drawing, 105, 50));

        // The index of the pointer going down, here 1, is carried in the bits above
        // ACTION_POINTER_INDEX_SHIFT.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch2(MotionEvent.ACTION_POINTER_DOWN | second, x - 20, x + 20, y);
        // The fingers spread from 40 px to 120 px apart, a ratio of 3, which the zoom check below
        // expects.
        touch2(MotionEvent.ACTION_MOVE, x - 60, x + 60, y);
        touch2(MotionEvent.ACTION_POINTER_UP | second, x - 60, x + 60, y);
        touch(MotionEvent.ACTION_UP, x - 60, y);
        // The pixel erased by the first finger is opaque again, so adding a second finger
        // cancelled the stroke in progress.
        assertEquals(255, alpha(drawing, 105, 50));
        assertEquals(3 * zoom, drawing.getCurrentZoom(), 0.01);

        // stroke() rereads the zoom and translation, so after the pinch it still aims at picture
        // rows.
        stroke(100);
        assertEquals(0, alpha(drawing, 100, 100));
        assertEquals(255, alpha(drawing, 100, 50));
    }

    @Test
    public void undoGoesBackTenStrokesAndKeepsOlderOnes() throws IOException {
        openFromEditor();
        // The narrowest brush: 20 px on screen.
        ((SeekBar) eraser.findViewById(R.id.sb_width)).setProgress(0);
        // Rows 10, 28 and so on up to 190 give eleven strokes, one more than the number of undos
        // that follow.
        for (int row = 10; row <= 190; row += 18) {
            stroke(row);
        }
        for (int i = 0; i < 10; i++) {
            eraser.findViewById(R.id.iv_undo).performClick();
        }
        // Ten undos leave nothing to undo, yet the first stroke at row 10 is still erased, so only
        // the ten newest strokes are kept in the history.
        assertFalse(eraser.findViewById(R.id.iv_undo).isEnabled());
        assertEquals(0, alpha(drawing, 100, 10));
        assertEquals(255, alpha(drawing, 100, 28));
    }

    @Test
    public void uriSourceOpensTheEditorWithTheResult() throws IOException {
        // With the crop_iv_uri source, the picture comes from the uri instead of ImageStore, and
        // done starts CvEditorActivity instead of handing the result back to a running editor.
        openEraser("crop_iv_uri", photoUri());
        stroke(100);
        eraser.findViewById(R.id.iv_done).performClick();

        Intent started = shadowOf(eraser).getNextStartedActivity();
        assertEquals(CvEditorActivity.class.getName(), started.getComponent().getClassName());
        Bitmap shown = openEditor(started).userBitmap;
        assertEquals(0, Color.alpha(shown.getPixel(100, 100)));
        assertEquals(255, Color.alpha(shown.getPixel(100, 100 + 40)));
    }

    @Test
    public void unknownSourceShowsAnErrorAndCloses() {
        // A source that is neither of the two handled ones shows the failure toast and closes the
        // eraser.
        openEraser("elsewhere", null);
        assertEquals(context.getString(R.string.cv_resource_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(eraser.isFinishing());
    }
}
