/*
 * An eraser screen where the user paints over an image loaded from a URI to clear parts of it,
 * switching between auto clear, manual clear and zoom, then saving. newInstance stores the URI,
 * mode, bitmap and save listener in static fields that onCreateView reads, so it must run before
 * the view is created and the latest call applies to every instance. DrawView does the painting
 * and undo/redo and reports touches back through onTouchAt, which moves BrushImageView, a brush
 * preview shifted by the offset bar. Done runs SaveBitmapTask on the draw view's drawing cache,
 * and saveResult hands a saved URI to the listener and leaves.
 */
package app.creation;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pellalix.cv.suit.photoeditor.MagicEraser.DrawView;
import com.pellalix.cv.suit.photoeditor.EraserTask.BrushImageView;
import com.pellalix.cv.suit.photoeditor.R;

import java.io.IOException;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import drawables.DrawableUtils;
import listeners.ImageSaveListener;
import listeners.BrushUpdateListener;

import tasks.SaveBitmapTask;

public class MagicEraserFragment extends Fragment implements BrushUpdateListener {
    /**
     * Static, so it is shared by all instances and survives until the next newInstance call.
     */
    private static Uri sourceUri;

    private ImageView previewImage;
    private SeekBar strokeBar;
    private SeekBar offsetBar;
    private LinearLayout manualClearSettings;
    /**
     * Starting brush offset; it lies inside the offset bar's 0 to 350 range set below.
     */
    private int offset = 250;

    private DrawView drawView;
    private BrushImageView brushView;
    private GestureFrameLayout gestureView;
    private Point screenSize;
    private static int mode;
    private static Bitmap sourceBitmap;
    private static ImageSaveListener saveListener;

    public FrameLayout loadingModal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_magic_eraser, container, false);
        FrameLayout frameLayout = rootView.findViewById(R.id.drawViewLayout);
        frameLayout.setBackground(DrawableUtils.createBackground());

        previewImage = rootView.findViewById(R.id.cv_suit_image);
        // Only mode 1 fills the preview with the bitmap given to newInstance; in both cases the
        // preview stays hidden.
        if (mode == 1) {
            previewImage.setVisibility(View.GONE);
            previewImage.setImageBitmap(sourceBitmap);
        } else {
            previewImage.setVisibility(View.GONE);
        }

        ImageView backButton = rootView.findViewById(R.id.back_press);
        // setupClearButtons later replaces this listener on the same view; both end in the
        // activity's back handling.
        backButton.setOnClickListener(view -> onBackButton(view));

        // Screen size is kept so loadImage can place the brush at the centre once the image is in.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        strokeBar = rootView.findViewById(R.id.strokeBar);
        // Stroke width follows the bar from 0 to 150; the brush preview radius is half of it, so
        // the start value 50 gives width 50 and radius 25.
        strokeBar.setMax(150);
        strokeBar.setProgress(50);

        offsetBar = rootView.findViewById(R.id.offsetBar);
        offsetBar.setMax(350);
        offsetBar.setProgress(offset);
        // Reading the progress back keeps offset equal to what the bar holds, since the bar clamps
        // to its 0 to 350 range.
        offset = offsetBar.getProgress();

        gestureView = rootView.findViewById(R.id.gestureView);
        brushView = rootView.findViewById(R.id.brushContainingView);
        drawView = rootView.findViewById(R.id.drawView);
        //mandatory if you want the getDrawing cache to work
        drawView.setDrawingCacheEnabled(true);
        drawView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Width and listener are set before the first touch so the draw view reports brush
        // positions to onTouchAt from the start.
        drawView.setStrokeWidth(strokeBar.getProgress());
        drawView.setUpdateBrushListener(this);
        // Syncs the brush preview and draw view with the starting offset before any touch.
        applyOffset();

        strokeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The draw view takes the new width first, then the preview circle is resized to
                // match.
                drawView.setStrokeWidth(seekBar.getProgress());
                applyStrokeWidth();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        offsetBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move of the bar shifts the brush preview at once, not only on release.
                offset = progress;
                applyOffset();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        loadingModal = rootView.findViewById(R.id.loadingModal);
        loadingModal.setVisibility(View.INVISIBLE);
        // The draw view gets the modal so it can show it itself; it starts hidden.
        drawView.setLoadingModal(loadingModal);

        manualClearSettings = rootView.findViewById(R.id.manual_clear_settings_layout);


        // Undo/redo and clear buttons are wired only after drawView is found, because both set up
        // state on it.
        setupUndoRedo(rootView);

        setupClearButtons(rootView);

        Button doneButton = rootView.findViewById(R.id.cv_done_btn);
        doneButton.setOnClickListener(view -> this.onDoneClicked(view));

        // Loaded last, since loadImage moves the brush through onTouchAt and needs brushView and
        // screenSize ready.
        loadSourceImage(sourceUri);
        return rootView;
    }

    /**
     * Turns off pan, zoom and double tap on the gesture layout so it stops moving the image while
     * painting.
     */
    private void disableGestures() {
        gestureView.getController().getSettings()
                .setPanEnabled(false)
                .setZoomEnabled(false)
                .setDoubleTapEnabled(false);
    }

    /**
     * Starts in manual clear: the manual button is active and the auto and zoom buttons are dimmed
     * to half alpha with gestures off.
     */
    private void setupClearButtons(View rootView) {
        ImageView backButton = rootView.findViewById(R.id.back_press);
        backButton.setOnClickListener(view -> onBackClicked(view));
        Button autoClearButton = rootView.findViewById(R.id.auto_clear_button);
        final Button manualClearButton = rootView.findViewById(R.id.manual_clear_button);
        final Button zoomButton = rootView.findViewById(R.id.zoom_button);

        autoClearButton.setActivated(false);
        autoClearButton.setAlpha(0.5f);
        autoClearButton.setOnClickListener(view ->
                selectAutoClear(autoClearButton, manualClearButton, zoomButton, view));

        manualClearButton.setActivated(true);
        drawView.setAction(DrawView.DrawAction.MANUAL_CLEAR);
        manualClearButton.setOnClickListener(view ->
                selectManualClear(manualClearButton, autoClearButton, zoomButton, view));

        zoomButton.setActivated(false);
        disableGestures();
        zoomButton.setAlpha(0.5f);
        zoomButton.setOnClickListener(view ->
                selectZoom(zoomButton, manualClearButton, autoClearButton, view));
    }

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * Each mode selector returns early if its button is already active; otherwise it sets the draw
     * view action, marks only its own button active at full alpha, dims the other two and turns
     * gestures off, except zoom which turns them on.
     */
    private void selectAutoClear(
            Button autoClear, Button manualClear, Button zoom, View view) {
        if (autoClear.isActivated()) return;

        drawView.setAction(DrawView.DrawAction.AUTO_CLEAR);
        manualClearSettings.setVisibility(View.INVISIBLE);
        autoClear.setActivated(true);
        manualClear.setActivated(false);
        zoom.setActivated(false);
        autoClear.setAlpha(1f);
        manualClear.setAlpha(0.5f);
        zoom.setAlpha(0.5f);
        disableGestures();
    }

    private void selectManualClear(
            Button manualClear, Button autoClear, Button zoom, View view
    ) {
        if (manualClear.isActivated()) return;

        drawView.setAction(DrawView.DrawAction.MANUAL_CLEAR);
        // Stroke and offset settings are shown only for manual clear and hidden in the other two
        // modes.
        manualClearSettings.setVisibility(View.VISIBLE);
        manualClear.setActivated(true);
        autoClear.setActivated(false);
        zoom.setActivated(false);
        autoClear.setAlpha(0.5f);
        manualClear.setAlpha(1f);
        zoom.setAlpha(0.5f);
        disableGestures();
    }

    private void selectZoom(
            Button zoom, Button manualClear, Button autoClear, View view
    ) {
        if (zoom.isActivated()) return;

        drawView.setAction(DrawView.DrawAction.ZOOM);
        manualClearSettings.setVisibility(View.INVISIBLE);
        zoom.setActivated(true);
        manualClear.setActivated(false);
        autoClear.setActivated(false);
        autoClear.setAlpha(0.5f);
        manualClear.setAlpha(0.5f);
        zoom.setAlpha(1f);
        enableZoomMode();
    }

    private void onBackButton(View view) {

        getActivity().onBackPressed();
    }

    private void onDoneClicked(View view) {
        saveDrawing();
    }

    private void onUndoClicked(View view) {
        undo();
    }

    private void onRedoClicked(View view) {
        redo();
    }


    /**
     * Stores all inputs in the static fields rather than in arguments; the returned fragment reads
     * them when its view is created.
     */
    public static MagicEraserFragment newInstance(
        Uri source, int mode, Bitmap bitmap, ImageSaveListener listener) {
        MagicEraserFragment.sourceUri = source;
        MagicEraserFragment.mode = mode;
        sourceBitmap = bitmap;
        saveListener = listener;

        return new MagicEraserFragment();
    }


    private void redo() {
        drawView.redo();
    }

    /**
     * Loads the full bitmap from the content resolver, gives it to the draw view and puts the
     * brush at the screen centre, for example (540, 960) on a 1080 by 1920 screen; a read failure
     * only shows the load error toast.
     */
    private void loadImage(Uri uri) {
        try {
            Bitmap bitmap = MediaStore
                    .Images
                    .Media
                    .getBitmap(getActivity().getContentResolver(), uri);
            drawView.setBitmap(bitmap);
            brushView.invalidate();
            onTouchAt(screenSize.x / 2, screenSize.y / 2);
        } catch (IOException e) {
            showLoadError();
        }
    }

    private void setupUndoRedo(View rootView) {
        //setup undo
        Button undoButton = rootView.findViewById(R.id.iv_undo);
        // Both start disabled because there is no stroke to undo or redo yet.
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(view -> this.onUndoClicked(view));
        //setup redo
        Button redoButton = rootView.findViewById(R.id.iv_redo);
        redoButton.setEnabled(false);
        redoButton.setOnClickListener(view -> this.onRedoClicked(view));
        //set undo and redo buttons to the view because the draw view handles them.
        drawView.setUndoRedoButtons(undoButton, redoButton);
    }

    private void loadSourceImage(Uri sourceUri) {
        // A null URI shows the load error and leaves the draw view without a bitmap.
        if (null == sourceUri) {
            showLoadError();
            return;
        }

        loadImage(sourceUri);
    }

    private void saveDrawing() {
        // The task gets this fragment and the bitmap of what the draw view currently shows.
        SaveBitmapTask task = new SaveBitmapTask(this);
        task.execute(drawView.getDrawingCache());
    }

    private void undo() {
        drawView.undo();
    }

    public void showLoadError() {
        Toast.makeText(
                getActivity(),
                getResources().getString(R.string.txt_error_failed_to_load),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Any exception from the listener or from leaving the screen, including a null listener, is
     * caught and shown as a toast, and the screen stays open.
     */
    public void saveResult(Uri uri)  {
        try {
            saveListener.onImageSaved(uri);
            requireActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void enableZoomMode() {
        // Zoom mode allows pan, pinch and double tap with a maximum zoom of 4, an overzoom factor
        // of 2 and no overscroll distance.
        gestureView.getController().getSettings()
                .setMaxZoom(4)
                .setDoubleTapZoom(-1)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setOverscrollDistance(0, 0)
                .setOverzoomFactor(2)
        ;
    }

    /**
     * Moves the preview centre by the change in offset and records the new offset on both views;
     * for example, stored offset 250 and new offset 300 move centerY down by 50.
     */
    public void applyOffset() {
        float offsetDiff = offset - brushView.offsetY;
        brushView.centerY += offsetDiff;
        brushView.offsetY = offset;
        drawView.offset = offset;
        brushView.invalidate();
    }

    public void applyStrokeWidth() {
        // Radius is half the stroke width, so the preview circle matches the painted stroke.
        brushView.brushRadius = strokeBar.getProgress()/2f;
        brushView.invalidate();
    }

    @Override
    public void onTouchAt(float x, float y) {
        brushView.offsetY = offset;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.brushRadius = strokeBar.getProgress()/2f;

        brushView.invalidate();
    }
}
