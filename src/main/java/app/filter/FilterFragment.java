/*
 * Shows a filter picker over a GL preview of one bitmap. newInstance stores a copy of the bitmap
 * and the save callback in static fields that onCreateView and later callbacks read, so it must
 * run before the fragment is shown. Scrolling the carousel selects a filter through
 * FilterPreviewController, and tapping the preview reveals an intensity seek bar that fades away
 * after inactivity. Done reads the filtered bitmap back from the GL view and hands it to the
 * callback. Input is ignored until the surface callback has loaded the bitmap, and failures end
 * with a toast and a back press.
 */
package app.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.pellalix.cv.suit.photoeditor.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FilterAdapter;

import org.wysaid.view.ImageGLSurfaceView;

import app.callback.FilterSaveCallback;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

public class FilterFragment extends Fragment {

    /**
     * Shared by every instance; deliverResult calls it on Done, and a null value there throws
     * inside its try, which still closes the screen.
     */
    public static FilterSaveCallback saveCallback = null;

    /**
     * Static so it outlives the fragment instance; onCreateView backs out when it is null and
     * onSurfaceReady draws it.
     */
    public static Bitmap sourceBitmap = null;


    /**
     * Milliseconds the intensity seek bar stays up after the last touch or tap before
     * hideIndicatorRunnable fades it.
     */
    private int hideIndicatorDelayMillis = 5000;
    /**
     * Config of the selected filter; empty means none is chosen yet, which disables both the seek
     * bar release and the tap that shows the bar.
     */
    private String currentFilterConfig = "";
    private float intensity = 1f;
    private List<FilterItem> filterItems = new ArrayList<>();
    private List adapterExtras;
    private AppCompatSeekBar intensitySeekBar;
    private SpinKitView loadingView;
    private ImageGLSurfaceView glView;
    private FilterAdapter adapter;
    private DiscreteScrollView filterSelector;
    private TextView filterIndicator;
    private FilterPreviewController previewController;
    private Handler handler = new Handler();
    /**
     * Fades the seek bar to transparent over 500 ms and only then sets it GONE, so it stops taking
     * touches once invisible.
     */
    private Runnable hideIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            intensitySeekBar.animate()
                    .setStartDelay(0)
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            intensitySeekBar.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    };
    private int selectedIndex;
    /**
     * Set only after onSurfaceReady has drawn the bitmap; the seek bar and carousel listeners
     * return early while it is false, and it stays false if that setup throws.
     */
    private boolean surfaceReady;


    public FilterFragment() {
        //empty constructor
    }

    /**
     * Copies the source with its own config and mutability, so later changes by the caller don't
     * reach the preview; a null source leaves the previous static bitmap in place.
     */
    public static FilterFragment newInstance(Bitmap source, FilterSaveCallback callback) {
        if (source != null) {
            sourceBitmap = source.copy(source.getConfig(), source.isMutable());
        }
        saveCallback = callback;
        return new FilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_effects_filters, container, false);
        ImageView imageView = view.findViewById(R.id.back_press);
        imageView.setOnClickListener(view1 -> onBackClicked(view1));
        Button doneButton = view.findViewById(R.id.cv_done_btn);
        doneButton.setOnClickListener(view1 -> onDoneClicked(view1));
        filterIndicator = view.findViewById(R.id.filterIndicator);
        glView = view.findViewById(R.id.surfaceView);
        previewController = new FilterPreviewController(getContext(), glView);
        // If the filters fail to load, the toast shows and the back press is posted 100 ms later,
        // while the rest of this method still runs and builds the view.
        try {
            previewController.loadFilters();
        } catch (Exception e) {
            Toast.makeText(getActivity(), getResources().
                    getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
            new Handler(Looper.getMainLooper()).postDelayed(() -> dismissOnError(), 100);
        }

        // The carousel listener indexes this list by adapter position, so it must list filters in
        // the same order as the adapter's list.
        filterItems = previewController.getFilterItems();
        filterSelector = view.findViewById(R.id.filterSelector);
        adapter = new FilterAdapter(getContext(), previewController.getFilterItems(),
                filterSelector, adapterExtras, (index) -> onFilterClicked(index));
        filterSelector.setAdapter(adapter);
        filterSelector.setSlideOnFling(true);
        filterSelector.setSlideOnFlingThreshold(1000);
        filterSelector.setItemTransitionTimeMillis(80);
        // Side items are scaled down to 0.8 while the centred one stays at 1.
        filterSelector.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.8f)
                .build());
        // Posted so the scroll runs after the view has been laid out.
        filterSelector.post(() -> scrollToStart());
        filterSelector.addOnItemChangedListener(new FilterScrollListener());
        loadingView = view.findViewById(R.id.loading_view);
        intensitySeekBar = view.findViewById(R.id.intensityIndicator);

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change or touch restarts the hide countdown, so the bar stays up while it
                // is being dragged.
                scheduleHideIndicator();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                scheduleHideIndicator();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releases before the surface is ready are ignored.
                if (!surfaceReady) return;
                // Progress is divided by 100, so 75 becomes an intensity of 0.75.
                float value = (float) seekBar.getProgress() / 100;
                intensity = value;
                if (!currentFilterConfig.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                    // The spinner shown above is hidden only when applyIntensity reports back, and
                    // the hide goes through the UI thread because the view must be touched there.
                    previewController.applyIntensity(value, () -> hideLoadingSpinnerOnUiThread());
                }
                scheduleHideIndicator();
            }

            private void hideLoadingSpinnerOnUiThread() {
                getActivity().runOnUiThread(() -> hideLoadingSpinner());
            }

            private void hideLoadingSpinner() {
                loadingView.setVisibility(View.GONE);
            }
        });

        glView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);


        glView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the seek bar only once a filter is selected, fading it in over 300
                // ms and starting the hide countdown when the fade ends.
                if (!currentFilterConfig.isEmpty()) {
                    intensitySeekBar.setVisibility(View.VISIBLE);
                    intensitySeekBar.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    //wait for default duration of the indicator in view
                                    scheduleHideIndicator();
                                    super.onAnimationEnd(animation);
                                }
                            })
                            .start();
                }
            }
        });

        // A missing bitmap shows a toast and backs out, but the view is still returned and the
        // surface callback is still registered.
        if (sourceBitmap == null) {
            Toast.makeText(requireActivity(),
                    requireActivity().getResources().
                            getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
            requireActivity().onBackPressed();
        }

        // onSurfaceReady runs once the GL surface exists; until then no filter or intensity is
        // applied.
        glView.setSurfaceCreatedCallback(() -> onSurfaceReady());

        return view;
    }

    private void onSurfaceReady() {
        try {
            // surfaceReady is set last, after the bitmap and the empty config have been applied,
            // so listeners wait until both calls have succeeded.
            glView.setImageBitmap(sourceBitmap);
            glView.setFilterWithConfig("");
            requireActivity().runOnUiThread(() -> hideLoadingView());
            this.surfaceReady = true;
        } catch (Exception e) {
            e.printStackTrace();
            // This runs on the GL thread: the toast and the back press go to the UI thread.
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(requireActivity(), getResources().getString(R.string.cv_resource_failed_filter),
                        Toast.LENGTH_LONG).show();
                requireActivity().onBackPressed();
            });
        }
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void scrollToStart() {
        filterSelector.smoothScrollToPosition(0);
    }

    private static void onFilterClicked(int index) {}

    private void dismissOnError() {
        requireActivity().onBackPressed();
    }

    private void onDoneClicked(View v) {
        try {
            // Only exceptions thrown while starting the capture land here; the bitmap itself
            // arrives later in onBitmapCaptured.
            captureFilteredBitmap();
        } catch (Exception e) {
            Toast.makeText(requireActivity(), requireActivity().getResources().
                    getString(R.string.cv_resource_failed_filter), Toast.LENGTH_SHORT).show();
            new Handler(Looper.getMainLooper()).postDelayed(() -> closeFragment(), 100);
        }
    }

    private void closeFragment() {
        requireActivity().onBackPressed();
    }

    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }


    private void captureFilteredBitmap() {
        glView.getResultBitmap((bitmap) -> {
            onBitmapCaptured(bitmap);
        });
    }

    private void onBitmapCaptured(Bitmap bitmap) {
        // Only a bitmap with positive width and height is delivered; a zero-sized one gets a toast
        // and a log entry, and the screen stays open.
        if (bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            requireActivity().runOnUiThread(() -> deliverResult(bitmap));
        } else {
            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), requireActivity().getResources().
                    getString(R.string.cv_resource_failed_filter), Toast.LENGTH_SHORT).show());
            Log.i("FilterImageView", "null bitmap");
        }
    }

    private void deliverResult(Bitmap bitmap) {
        try {
            // The screen closes whether or not the callback throws.
            saveCallback.onFilterSaved(bitmap);
            requireActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            requireActivity().onBackPressed();
        }
    }

    /**
     * Drives the selection whenever the carousel settles on a new item, whether by scroll, by
     * fling or by the initial scroll to position 0.
     */
    private class FilterScrollListener implements DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
        @Override
        public void onCurrentItemChanged(RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
            if (!surfaceReady) return;
            FilterItem filterItem = filterItems.get(adapterPosition);
            filterIndicator.setText(filterItem.getName());
            loadingView.setVisibility(View.VISIBLE);
            previewController.selectFilter(adapterPosition, () -> hideLoadingSpinnerOnUiThread());

            // The default intensity is scaled by 100 for the seek bar: 0.8 becomes 80, and the
            // cast truncates any fraction.
            intensitySeekBar.setProgress((int) (filterItem.getDefaultIntensity() * 100));
            currentFilterConfig = filterItem.getConfig();
            intensity = filterItem.getDefaultIntensity();
            // The label is reset to invisible and zero scale, so each selection replays the pop-in
            // from the start.
            filterIndicator.setAlpha(0f);
            filterIndicator.setScaleX(0f);
            filterIndicator.setScaleY(0f);
            filterIndicator.setVisibility(View.VISIBLE);

            // Clearing the listener before cancel keeps the previous run's end callback from
            // starting its fade-out or hiding the label that was just made visible.
            filterIndicator.animate().setListener(null).cancel();
            // The label grows in over 350 ms, holds for 1500 ms, then shrinks out over 200 ms and
            // is set GONE.
            filterIndicator.animate()
                    .setStartDelay(0)
                    .setDuration(350)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            filterIndicator.animate()
                                    .setStartDelay(1500)
                                    .alpha(0f)
                                    .scaleX(0f)
                                    .scaleY(0f)
                                    .setDuration(200)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            filterIndicator.setVisibility(View.GONE);
                                        }
                                    })
                                    .start();
                        }
                    })
                    .start();
            adapter.selectPosition(adapterPosition);
            selectedIndex = adapterPosition;

        }

        private void hideLoadingSpinnerOnUiThread() {
            getActivity().runOnUiThread(() -> hideLoadingSpinner());
        }

        private void hideLoadingSpinner() {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void scheduleHideIndicator() {
        // Removing first leaves at most one pending hide, so each call restarts the full
        // countdown.
        handler.removeCallbacks(hideIndicatorRunnable);
        handler.postDelayed(hideIndicatorRunnable, hideIndicatorDelayMillis);
    }
}
