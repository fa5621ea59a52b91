package com.pellalix.cv.suit.photoeditor.MagicEraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.util.ArrayList;
import java.util.List;

import listeners.BrushUpdateListener;

/**
 * Shows a picture fitted into the view and erases it (makes it transparent): along the finger's
 * path in manual clear, or a connected region of similar colour in auto clear. Only the picture is
 * drawn, so the drawing cache is the erased picture; the checkerboard is the parent's background.
 */
public class DrawView extends View {

    public enum DrawAction { AUTO_CLEAR, MANUAL_CLEAR, ZOOM }

    /** Largest difference of any colour channel for auto clear to take a pixel into the region. */
    private static final int TOLERANCE = 32;
    /** Steps kept for undo; each is a copy of the picture, so older ones are baked in. */
    private static final int MAX_STEPS = 10;

    /** Screen pixels between the finger and the point erased in manual clear. */
    public int offset;

    /**
     * The working picture that strokes and auto clear change; canvas draws into it.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    /** The picture after each step; index 0 is the picture as loaded, `step` the one shown. */
    private final List<Bitmap> history = new ArrayList<>();
    private int step;
    private final Matrix fit = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Path path = new Path();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Brush width in screen pixels.
     */
    private int strokeWidth;
    private DrawAction action = DrawAction.MANUAL_CLEAR;
    private BrushUpdateListener brushListener;
    private FrameLayout loadingModal;
    private Button undoButton, redoButton;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setBitmap(Bitmap source) {
        // Copied to a mutable ARGB_8888 bitmap, so the caller's bitmap is never drawn on.
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        history.clear();
        // An immutable snapshot of the loaded picture becomes step 0.
        history.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        step = 0;
        updateButtons();
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setUpdateBrushListener(BrushUpdateListener listener) {
        brushListener = listener;
    }

    public void setLoadingModal(FrameLayout loadingModal) {
        this.loadingModal = loadingModal;
    }

    public void setUndoRedoButtons(Button undo, Button redo) {
        undoButton = undo;
        redoButton = redo;
    }

    public void setAction(DrawAction action) {
        this.action = action;
    }

    public void undo() {
        if (step > 0) showStep(step - 1);
    }

    public void redo() {
        if (step < history.size() - 1) showStep(step + 1);
    }

    @Override
    protected void onDraw(Canvas c) {
        // The fit is recomputed on every draw, so it follows size changes.
        if (bitmap != null) c.drawBitmap(bitmap, fitMatrix(), bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches arrive in this view's own coordinates; the gesture layout around it may zoom it,
        // so the brush overlay (over the layout) gets the point as shown.
        State state = getParent() instanceof GestureFrameLayout
                ? ((GestureFrameLayout) getParent()).getController().getState() : new State();
        // Without a GestureFrameLayout parent, a fresh State is used as-is.
        Matrix zoomed = new Matrix();
        state.get(zoomed);
        float[] shown = {event.getX(), event.getY()};
        zoomed.mapPoints(shown);
        // brushListener must be set before the first touch; it is told every event, even in ZOOM.
        brushListener.onTouchAt(shown[0], shown[1]);
        // Returning false leaves the touch to the gesture layout around this view.
        if (action == DrawAction.ZOOM || bitmap == null) return false;

        // Manual clear erases `offset` screen pixels above the finger: fewer view pixels when
        // zoomed. The point is then mapped into the picture.
        float[] point = {event.getX(),
                event.getY() - (action == DrawAction.MANUAL_CLEAR ? offset / state.getZoom() : 0)};
        // With offset 100 at zoom 2, the point is 50 view pixels above the finger. fitMatrix also
        // refreshes inverse before the point is mapped.
        fitMatrix();
        inverse.mapPoints(point);
        int type = event.getActionMasked();
        if (action == DrawAction.AUTO_CLEAR) {
            // Auto clear acts once, where the finger lifts.
            if (type == MotionEvent.ACTION_UP) autoClear((int) point[0], (int) point[1]);
        } else if (type == MotionEvent.ACTION_DOWN || type == MotionEvent.ACTION_MOVE) {
            if (type == MotionEvent.ACTION_DOWN) {
                // Each stroke starts a new path. The whole path is cleared again on every move,
                // and clearing a pixel twice changes nothing.
                path.reset();
                path.moveTo(point[0], point[1]);
            }
            path.lineTo(point[0], point[1]);
            // The stroke is strokeWidth wide on screen.
            erasePaint.setStrokeWidth(strokeWidth / state.getZoom() / fit.mapRadius(1));
            // Example width: 40 / zoom 2 / fit scale 0.5 = 40 picture pixels, which show as 40
            // screen pixels.
            canvas.drawPath(path, erasePaint);
            invalidate();
        } else if (type == MotionEvent.ACTION_UP || type == MotionEvent.ACTION_CANCEL) {
            // A finished or cancelled stroke becomes one undo step.
            addStep();
        }
        return true;
    }

    /** Scales the picture to fit the view, centred; touches map into it through the inverse. */
    private Matrix fitMatrix() {
        float scale = Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight());
        fit.setScale(scale, scale);
        fit.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        fit.invert(inverse);
        return fit;
    }

    /**
     * Clears the region around (x, y) in the background, with the loading modal shown; it becomes
     * one step.
     */
    private void autoClear(int x, int y) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // A lift outside the picture does nothing.
        if (x < 0 || y < 0 || x >= w || y >= h) return;
        int[] pixels = new int[w * h];
        // The pixels are copied on the main thread. The bitmap is not written until onPostExecute
        // puts the cleared copy back.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // loadingModal must be set before auto clear is used.
        loadingModal.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                floodClear(pixels, w, h, y * w + x);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                // Recorded as a step after the cleared pixels are written back, on the main
                // thread.
                addStep();
                loadingModal.setVisibility(View.INVISIBLE);
                invalidate();
            }
        }.execute();
    }

    /** Makes the pixels 4-connected to `start` whose colour is near its colour transparent. */
    private static void floodClear(int[] pixels, int w, int h, int start) {
        // Every pixel is compared with the start colour, not with its neighbour, so the region
        // cannot drift to a different colour.
        int seed = pixels[start];
        boolean[] seen = new boolean[w * h];
        // w * h is enough room, because each index is pushed at most once: it is marked seen when
        // pushed.
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = start;
        seen[start] = true;
        while (top > 0) {
            int i = stack[--top];
            // A pixel that is not similar stays as it is, and its neighbours are not pushed, so it
            // bounds the region.
            if (!similar(pixels[i], seed)) continue;
            pixels[i] = Color.TRANSPARENT;
            int x = i % w, y = i / w;
            // -1 marks a neighbour beyond the edge. Checking x keeps i - 1 and i + 1 from wrapping
            // to the next row.
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1,
                    y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n]) {
                    seen[n] = true;
                    stack[top++] = n;
                }
            }
        }
    }

    private static boolean similar(int a, int b) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Shifts 0, 8, 16 and 24 compare blue, green, red and alpha. 0xFF808080 and 0xFF9F8080
            // differ by 31 in red, which is within the tolerance.
            if (Math.abs((a >>> shift & 0xff) - (b >>> shift & 0xff)) > TOLERANCE) return false;
        }
        return true;
    }

    /** Keeps the picture as it is now as a new step, dropping the steps undone before it. */
    private void addStep() {
        // Steps undone before this one can no longer be redone.
        history.subList(step + 1, history.size()).clear();
        history.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        step++;
        // At most MAX_STEPS + 1 snapshots are kept. The oldest is dropped and becomes part of the
        // new base, and step shifts down with the list.
        if (history.size() > MAX_STEPS + 1) {
            history.remove(0);
            step--;
        }
        updateButtons();
    }

    private void showStep(int newStep) {
        step = newStep;
        // Cleared first so the snapshot replaces the picture. Drawing it on top would not bring
        // back pixels the snapshot has as transparent.
        bitmap.eraseColor(Color.TRANSPARENT);
        // Snapshots are copies of this bitmap, so they match its size at 0, 0.
        canvas.drawBitmap(history.get(step), 0, 0, null);
        updateButtons();
        invalidate();
    }

    /** Each button is enabled only while there is a step for it to take. */
    private void updateButtons() {
        // The buttons are optional. setUndoRedoButtons sets both together, so checking one covers
        // the other.
        if (undoButton == null) return;
        undoButton.setEnabled(step > 0);
        redoButton.setEnabled(step < history.size() - 1);
    }
}
