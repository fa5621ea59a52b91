/*
 * Lets the user erase parts of a photo with a finger and hands the result to CvEditorActivity.
 * onResume loads the photo from a uri or from ImageStore's shared bitmap and scales it to the
 * screen. It then keeps a baseline bitmap, a shown bitmap drawn through drawCanvas, and the
 * recorded strokes. Each touch stroke is mapped from screen to bitmap coordinates, drawn onto the
 * shown bitmap with transparent paint, and kept in a bounded undo list whose oldest entry is baked
 * into the baseline. BrushImageView is kept in step to show where the erasing lands, and the done
 * button builds the output and closes the screen.
 */
package com.pellalix.cv.suit.photoeditor.EraserTask;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pellalix.cv.suit.photoeditor.Activities.CvEditorActivity;
import com.pellalix.cv.suit.photoeditor.Extras.ImageStore;
import com.pellalix.cv.suit.photoeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import utils.BitmapUtils;
import utils.ImageFileHelper;

public class EraserActivity extends Activity {

    private TouchImageView drawingView;
    /**
     * loadedBitmap is the photo as loaded and scaledBitmap its screen-fit version. baseBitmap is a
     * mutable copy that also holds strokes pushed out of the undo list. sourceBitmap is the bitmap
     * the view shows, rebuilt from baseBitmap plus the undo strokes, and resultBitmap is what
     * saveResult passes on.
     */
    private Bitmap loadedBitmap, scaledBitmap, baseBitmap, resultBitmap, sourceBitmap;
    private Path currentPath;
    /**
     * Draws onto sourceBitmap; redrawPaths and drawStrokeSegment both go through it, so it must be
     * rebuilt whenever sourceBitmap is replaced.
     */
    private Canvas drawCanvas;
    private int strokeWidth;
    private ImageView undoButton, redoButton, doneButton;
    private SeekBar widthSeekBar, offsetSeekBar;
    private LinearLayout topBar;
    private RelativeLayout imageContainer;
    private Point screenSize;
    private int screenWidth, viewHeight;
    private float lastX, lastY;
    /**
     * Counts the move points of the current stroke, capped at minPoints. pointMoved turns true
     * once a mapped point falls inside the bitmap, and interactionLocked stops a second finger
     * from cancelling the stroke.
     */
    private int pointCount;
    private boolean pointMoved, interactionLocked;
    private BrushImageView brushView;
    private int minPoints = 20;
    /**
     * Pixels between the finger and the point that is erased; the offset seek bar ranges it from 0
     * to 350.
     */
    private int offsetY = 250;
    /**
     * Cap on the undo list; strokes beyond it are baked into baseBitmap instead of kept.
     */
    private int maxUndoSteps = 10;
    /**
     * On-screen brush diameter in pixels, 20 to 170 through the width seek bar.
     */
    private float brushWidth = 70;
    Bundle extras;
    int extraState = 0;

    /**
     * undoPaths and undoWidths are parallel: entry i of each belongs to the same stroke, with
     * widths in bitmap pixels. Every add and remove must touch both lists at the same index, and
     * the redo pair follows the same rule, last element first.
     */
    private ArrayList<Path> undoPaths = new ArrayList<Path>();
    private ArrayList<Path> redoPaths = new ArrayList<Path>();
    private Vector<Integer> undoWidths = new Vector<Integer>();
    private Vector<Integer> redoWidths = new Vector<Integer>();

    // 0 = idle, 1 = drawing, 2 = multi-touch gesture
    private int touchState = 0;
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Adaptive banners take their width in dp: 1080 pixels at density 2.75 gives 392.7, cut to
        // 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }
    /**
     * Extends the current stroke with one touch point, mapped into bitmap coordinates the same way
     * startStroke maps the first one; source is used only for the bounds test.
     */
    private void addStrokePoint(Bitmap source, float xPos, float yPos) {


        if (pointCount < minPoints) {
            pointCount++;

            // once enough points are drawn, further pointers no longer cancel the stroke
            if (pointCount == minPoints) {
                interactionLocked = true;
            }
        }

            float scale = getImageZoom();

            // Shifts the point up by the brush offset, so erasing happens under the circle
            // BrushImageView draws rather than under the finger.
            yPos -= offsetY;

            PointF position = getImageTransform();
            // Undoes the view's translation and zoom: touch (500, 900) with offset 250,
            // translation (100, 50) and zoom 2 maps to (200, 300).
            int x = (int) ((xPos - position.x) / scale);
            int y = (int) ((yPos - position.y) / scale);

            // A stroke counts only if some point lands strictly inside the bitmap; a stroke drawn
            // wholly outside it is not pushed to the undo list on release.
            if (!pointMoved && x > 0 && x < source.getWidth() && y > 0 && y < source.getHeight()) {
                pointMoved = true;
            }

            // drawStrokeSegment redraws the whole path after each point, so the line joins every
            // point since moveTo.
            currentPath.lineTo(x, y);

    }

    private void loadAdBanner() {

        // The banner is built in code, placed in ad_view_container and sized by getAdSize to the
        // full screen width.
        LinearLayout adContainer = findViewById(
                R.id.ad_view_container);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        // Add the AdView to the view hierarchy.
        adContainer.addView(adView);


        // Create an AdRequest to load an ad.
        AdRequest adRequest = new AdRequest.Builder().build();


        // Set the ad size and then load the ad.
        adView.setAdSize(getAdSize());

        adView.loadAd(adRequest);




    }
    /**
     * Builds the output on the done tap and hands it to the editor; the branch taken depends on
     * the same KEY_SOURCE extra that onResume used to load the photo.
     */
    private void saveResult() {
        // maskedBitmap, at the loaded photo's size, is filled opaque white and then cleared by
        // DST_OUT wherever the stretched sourceBitmap is opaque, leaving white only over erased
        // areas.
        Bitmap maskedBitmap = Bitmap.createBitmap(
                loadedBitmap.getWidth(),
                loadedBitmap.getHeight(),
                loadedBitmap.getConfig());
        Canvas canvas = new Canvas(maskedBitmap);

        Paint paintMask = new Paint();
        paintMask.setColor(Color.argb(255, 255, 255, 255));

        Rect sourceRect = new Rect(
                0,
                0,
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight());

        Rect destinationRect = new Rect(
                0,
                0,
                loadedBitmap.getWidth(),
                loadedBitmap.getHeight());

        canvas.drawRect(destinationRect, paintMask);

        paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        canvas.drawBitmap(sourceBitmap, sourceRect, destinationRect, paintMask);

        resultBitmap = null;
        resultBitmap = Bitmap.createBitmap(
                loadedBitmap.getWidth(),
                loadedBitmap.getHeight(),
                loadedBitmap.getConfig());

        Canvas c = new Canvas(resultBitmap);

        c.drawBitmap(loadedBitmap, 0, 0, null);

        paintMask = new Paint();

        // DST_OUT with the mask clears the loaded photo's pixels wherever the mask is white, that
        // is, where the user erased.
        paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        c.drawBitmap(maskedBitmap, 0, 0, paintMask);

        // loadedBitmap is recycled here, so from this point only sourceBitmap holds the picture.
        if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
            loadedBitmap.recycle();
        }
        if (maskedBitmap != null && !maskedBitmap.isRecycled()) {
            maskedBitmap.recycle();
        }
                Log.i("DoneClck","in if");
                resultBitmap = null;
                // resultBitmap is replaced by a mutable copy of sourceBitmap, so what goes on to
                // the editor is the erased image at its scaled display size.
                resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                Log.i("DoneClck","after if");

                // Photos that came by uri are written to eraser_result.png in the app's external
                // files directory and opened in a new editor; any other source goes back to the
                // running editor.
                if(extras.getString(ImageStore.KEY_SOURCE).equals("crop_iv_uri")) {
                    // The editor reads its photo only from EXTRA_IMAGE_URI, so the result is saved
                    // and passed on by its uri.
                    File resultFile = new File(getExternalFilesDir(null), "eraser_result.png");
                    BitmapUtils.saveBitmap(resultBitmap, resultFile.getAbsolutePath());
                    Intent editorIntent = new Intent(this, CvEditorActivity.class);
                    editorIntent.putExtra(ImageFileHelper.EXTRA_IMAGE_URI, Uri.fromFile(resultFile).toString());
                    startActivity(editorIntent);
                    finish();
                }
                else {
                      // Relies on CvEditorActivity.instance still being set, and writes the bitmap
                      // straight into its image view.
                      CvEditorActivity.instance.userImageView.setImageBitmap(resultBitmap);
                      finish();
                }
    }

    /**
     * Begins a new stroke; a stroke that is recorded clears the redo history.
     */
    private void startStroke(float xPos, float yPos) {
        // Same mapping as addStrokePoint, so the stroke starts at the bitmap pixel under the brush
        // circle.
        float scale = getImageZoom();
        yPos -= offsetY;

        PointF position = getImageTransform();
        int x = (int) ((xPos - position.x) / scale);
        int y = (int) ((yPos - position.y) / scale);
        currentPath.moveTo(x, y);
        // Converts the on-screen brush diameter to bitmap pixels so the erased line looks as wide
        // as the circle: width 70 at zoom 2 gives 35.
        strokeWidth = (int) (brushWidth / scale);
    }

    private void saveResultSafely() {

        try {
            saveResult();
        } catch (OutOfMemoryError e) {
            Toast.makeText(EraserActivity.this, "Error while loading image please try again", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void pushUndoState() {

        // When the list is full, the oldest stroke is drawn into baseBitmap before it is dropped,
        // so redrawPaths still shows it. commitFirstStroke reads index 0, so it must run before
        // the removes.
        if (undoPaths.size() >= maxUndoSteps) {
            commitFirstStroke();
            undoPaths.remove(0);
            undoWidths.remove(0);
        }

        // An empty list means undo was disabled, and the first recorded stroke turns it on. Redo
        // is switched off because the touch listener empties the redo lists before any push.
        if (undoPaths.size() == 0) {
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }

        undoWidths.add(strokeWidth);
        undoPaths.add(currentPath);
        // The stored Path must not be reused, so the next stroke gets a fresh one.
        currentPath = new Path();
    }

    private void drawStrokeSegment() {
        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        // A transparent colour with SRC mode replaces the pixels under the stroke with full
        // transparency instead of blending, which is what erases them.
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        drawCanvas.drawPath(currentPath, paint);
        drawingView.invalidate();
    }

    /**
     * Reads the current translation and zoom from drawingView; every screen-to-bitmap mapping goes
     * through this and getImageZoom.
     */
    public PointF getImageTransform() {
        return drawingView.getTransForm();
    }

    public float getImageZoom() {
        return drawingView.getCurrentZoom();
    }

    public void bindViews() {
        drawingView = findViewById(R.id.drawingImageView);
        brushView = findViewById(R.id.brushContainingView);
        topBar = findViewById(R.id.ll_top_bar);
        imageContainer = findViewById(R.id.rl_image_view_container);
        undoButton = findViewById(R.id.iv_undo);
        redoButton = findViewById(R.id.iv_redo);
        doneButton = findViewById(R.id.iv_done);
        offsetSeekBar = findViewById(R.id.sb_offset);
        widthSeekBar = findViewById(R.id.sb_width);

        // The image area takes the screen height minus the top bar's layout height; screenWidth
        // and viewHeight set the fit size in createScaledBitmap.
        int availableHeight = screenSize.y - topBar.getLayoutParams().height;
        imageContainer.getLayoutParams().height = availableHeight;
        screenWidth = screenSize.x;
        viewHeight = imageContainer.getLayoutParams().height;


        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResultSafely();
                Log.i("DoneClck","after save");
            }
        });

        drawingView.setOnTouchListener(new DrawTouchListener());
        // Progress is the brush width minus 20, so 0 to 150 maps to widths 20 to 170, and the
        // default 70 starts at 50.
        widthSeekBar.setMax(150);
        widthSeekBar.setProgress((int) (brushWidth - 20));
        widthSeekBar.setOnSeekBarChangeListener(new WidthSeekListener());
        // The offset runs from 0 to 350 pixels and starts at the default 250.
        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(offsetY);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());
    }

    public void redo() {

        int step = redoPaths.size();

        if (step != 0) {
            // When one entry is left, taking it empties the list, so redo is switched off.
            if (step == 1) {
                redoButton.setEnabled(false);
            }

            // The newest redone stroke goes back on top of the undo list, with its width at the
            // same index.
            undoPaths.add(redoPaths.remove(step - 1));
            undoWidths.add(redoWidths.remove(step - 1));

            if (!undoButton.isEnabled()) {
                undoButton.setEnabled(true);
            }

            redrawPaths();
        }
    }

    public void clearHistory() {
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoPaths.clear();
        undoWidths.clear();
        redoPaths.clear();
        redoWidths.clear();
    }

    public void clearRedo() {
        redoButton.setEnabled(false);
        redoPaths.clear();
        redoWidths.clear();
    }

    /**
     * Fits the photo to the image area without upscaling, keeping the aspect ratio: a photo wider
     * than tall is fit to screenWidth, and anything else to viewHeight.
     */
    public Bitmap createScaledBitmap() {
        Bitmap result = null;
        try {
            float imageWidth = loadedBitmap.getWidth();
            float imageHeight = loadedBitmap.getHeight();
            float toScaleWidth;
            float toScaleHeight;
            if (imageWidth > imageHeight) {
                toScaleWidth = screenWidth;
                toScaleHeight = (imageHeight * toScaleWidth) / imageWidth;
            } else {
                toScaleHeight = viewHeight;
                toScaleWidth = (imageWidth * toScaleHeight) / imageHeight;
            }


            // If either fitted side would be larger than the photo, the photo itself is returned
            // unscaled; a 4000 by 3000 photo on a 1080-wide screen instead becomes 1080 by 810.
            if (toScaleWidth > imageWidth || toScaleHeight > imageHeight) {
                result = loadedBitmap;
            } else {
                result = Bitmap.createBitmap((int) toScaleWidth, (int) toScaleHeight, Bitmap.Config.ARGB_8888);
                Canvas scaleCanvas = new Canvas(result);
                float ratio = toScaleWidth / imageWidth;
                Matrix transform = new Matrix();
                // Both sides share one ratio, so this vertical shift is zero up to float rounding;
                // preScale makes the scaling apply before the translation.
                transform.postTranslate(0, (toScaleHeight - (imageHeight * ratio)) / 2);
                transform.preScale(ratio, ratio);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                scaleCanvas.drawBitmap(loadedBitmap, transform, paint);
            }

        } catch (NullPointerException n) {
            // On any failure the screen is closed and null is returned, which then fails inside
            // initBitmaps and is caught there.
            finish();
        } catch (OutOfMemoryError m) {
            finish();
        } catch (Exception e) {
            finish();
        }
        return result;
    }

    public void initBitmaps() {
        try {

            // Frees the pixel memory of bitmaps from an earlier load before new ones are made.
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
                scaledBitmap = null;
            }
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            drawCanvas = null;
            scaledBitmap = createScaledBitmap();
            // baseBitmap is a mutable ARGB copy kept as the baseline. sourceBitmap starts blank at
            // the same size with the baseline drawn in, and it is the only bitmap that is shown
            // and erased.
            baseBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
            sourceBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(sourceBitmap);
            drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
            drawingView.setImageBitmap(sourceBitmap);
            // A new picture starts with empty undo and redo history.
            clearHistory();
            drawingView.setPan(false);
            brushView.invalidate();

        } catch (NullPointerException n) {
            finish();
        } catch (OutOfMemoryError m) {
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    public void undo() {


        int step = undoPaths.size();

        if (step != 0) {
            if (step == 1) {
                undoButton.setEnabled(false);
            }

            // The newest stroke moves to the redo list, and redrawPaths then rebuilds the picture
            // without it.
            redoPaths.add(undoPaths.remove(step - 1));
            redoWidths.add(undoWidths.remove(step - 1));

            if (!redoButton.isEnabled()) {
                redoButton.setEnabled(true);
            }

            redrawPaths();
        }
    }

    public void setBrushCenter(float x, float y) {
        // Copies the activity's offset and half the brush width into the view, so the dot goes at
        // the finger and the circle offsetY above it.
        brushView.offsetY = offsetY;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.brushRadius = brushWidth/2;
        brushView.invalidate();
    }

    public void updateBrushOffset() {
        // Moves the dot by the change in offset so the circle stays put: going from 250 to 300
        // with centerY 900 makes it 950, and the circle stays at 650.
        float change = offsetY - brushView.offsetY;
        brushView.centerY += change;
        brushView.offsetY = offsetY;
        brushView.invalidate();
    }

    public void updateBrushRadius() {
        brushView.brushRadius = brushWidth/2;
        brushView.invalidate();
    }


    public void redrawPaths() {
        // Rebuilds sourceBitmap from scratch: it clears it, draws baseBitmap, then replays every
        // undo stroke at its own width with the same erasing paint as drawStrokeSegment.
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
        for (int i = 0; i < undoPaths.size(); i++) {
            int drawWidth = undoWidths.get(i);
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            paint.setStrokeWidth(drawWidth);
            drawCanvas.drawPath(undoPaths.get(i), paint);
        }
        drawingView.invalidate();
    }

    public void commitFirstStroke() {
        // Draws only the oldest undo stroke, index 0, straight into baseBitmap so it survives
        // later redraws; the undo list must not be empty.
        Canvas commitCanvas = new Canvas(baseBitmap);
        for (int i = 0; i < 1; i++) {
            int drawWidth = undoWidths.get(i);
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            paint.setStrokeWidth(drawWidth);
            commitCanvas.drawPath(undoPaths.get(i), paint);
        }
    }

    private class WidthSeekListener implements SeekBar.OnSeekBarChangeListener {
        WidthSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Sets the brush width to 20 plus the bar's progress. Only the preview radius updates
            // here; a new stroke picks up the width in startStroke.
            brushWidth = progress + 20f;
            updateBrushRadius();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


private class DrawTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // A second finger before the stroke is locked cancels it: redrawPaths wipes the partial
        // line from sourceBitmap, the path is emptied, and the gesture goes to drawingView's own
        // handling. touchState 2 keeps later moves from drawing.
        if (event.getPointerCount() != 1 && !interactionLocked) {
            if (pointCount > 0) {
                redrawPaths();
                currentPath.reset();
                pointCount = 0;
            }
            drawingView.onTouchEvent(event);
            touchState = 2;
        } else if (action == MotionEvent.ACTION_DOWN) {
            // A new press resets the stroke state and starts the path at the mapped point; the
            // event is also passed on to drawingView.
            pointMoved = false;
            drawingView.onTouchEvent(event);
            touchState = 1;
            pointCount = 0;
            interactionLocked = false;
            startStroke(event.getX(), event.getY());
            setBrushCenter(event.getX(), event.getY());

        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moves draw only while a stroke is active; after a multi-touch gesture they are
            // ignored until the next press.
            if (touchState == 1) {
                lastX = event.getX();
                lastY = event.getY();

                setBrushCenter(lastX, lastY);
                addStrokePoint(sourceBitmap, lastX, lastY);
                drawStrokeSegment();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            // A stroke is recorded only if it drew and touched the bitmap. Recording first clears
            // any redo history, since those strokes no longer follow the new edit.
            if (touchState == 1 && pointMoved) {
                if (redoPaths.size() > 0) {
                    clearRedo();
                }
                pushUndoState();
            }
            interactionLocked = false;
            pointCount = 0;
            touchState = 0;
        }

        // Also resets an up event that the multi-touch branch above took, which would otherwise
        // leave touchState at 2.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            touchState = 0;
        }

        // Returning true consumes every event, so the listener keeps receiving the rest of the
        // gesture after the press.
        return true;

    }
}

    private class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        OffsetSeekListener() {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Updates the offset used to map later stroke points and shifts the preview to match.
            offsetY = progress;
            updateBrushOffset();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.fragment_cv_eraser);


        loadAdBanner();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // currentPath and screenSize must exist before bindViews, which reads screenSize and
        // installs the touch listener that draws into the path.
        currentPath = new Path();
        screenSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);

        bindViews();

    }


    public void onLoadComplete() {

    }
    @Override
        protected void onPause() {
            super.onPause();

        }

    @Override
    protected void onResume() {
        super.onResume();

        // The picture is loaded once: coming back to the screen keeps it, its strokes and history.
        if (sourceBitmap != null) return;
        try {
            extras = getIntent().getExtras();
            Log.i("imageUri","oncreate");



            // The photo comes either from a uri string under KEY_URI or from the bitmap left in
            // ImageStore's shared slot; missing extras throw here and are caught below.
            if(extras.getString(ImageStore.KEY_SOURCE).equals("crop_iv_uri")) {
                Uri imageUri = Uri.parse(extras.getString(ImageStore.KEY_URI));

                Log.i("imageUri",imageUri.toString());


                if(imageUri != null){
                    loadedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),imageUri);
                } else {
                    Log.i("imageUri","uri is null");
                    finish();
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.cv_resource_failed),
                            Toast.LENGTH_SHORT
                    ).show();

                }
            }
            else if(extras.getString(ImageStore.KEY_SOURCE).equals("editor_iv_bitmap")){
                Log.i("imageUri","its bitmap");
                loadedBitmap = ImageStore.getSharedBitmap();

                // The shared slot is cleared once the bitmap is taken, so it is handed over only
                // once.
                ImageStore.setSharedBitmap(null);

            }
            else {
                Log.i("imageUri","its nothing");
                // finish() does not return from this method, so initBitmaps below still runs; with
                // no bitmap loaded it fails inside and closes the screen again.
                finish();
                Toast.makeText(
                        EraserActivity.this,
                        getResources().getString(R.string.cv_resource_failed),
                        Toast.LENGTH_LONG
                ).show();

            }

            initBitmaps();
            // The brush preview starts at the middle of the screen.
            setBrushCenter(screenSize.x / 2, (screenSize.y) / 2);
            onLoadComplete();

        }
        catch (NullPointerException n){
            // Each failure handler closes the screen and shows the same failure message.
            finish();
            Toast.makeText(
                    EraserActivity.this,
                    getResources().getString(R.string.cv_resource_failed),
                    Toast.LENGTH_LONG
            ).show();
        }
        catch (RuntimeException n){
            finish();
            Toast.makeText(
                    EraserActivity.this,
                    getResources().getString(R.string.cv_resource_failed),
                    Toast.LENGTH_LONG
            ).show();
        }

        catch (IOException e) {
            e.printStackTrace();
            finish();
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.cv_resource_failed),
                    Toast.LENGTH_SHORT
            ).show();


        }
        catch (OutOfMemoryError e){
            finish();
            Toast.makeText(
                    EraserActivity.this,
                    getResources().getString(R.string.cv_resource_failed),
                    Toast.LENGTH_LONG
            ).show();
        }
        catch (Exception e){
            finish();
            Toast.makeText(
                    EraserActivity.this,
                    getResources().getString(R.string.cv_resource_failed),
                    Toast.LENGTH_LONG
            ).show();
        }

    }
    @Override
        protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }
    @Override
        protected void onStop() {
            super.onStop();
        }
    }
