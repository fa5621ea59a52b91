/*
 * Lists the files that a loader returns for the app's external Pictures directory in a two-column
 * grid, shows an empty-state view instead when there are none, and loads an adaptive collapsible
 * banner ad only when files exist. onCreate loads the list once and hands it to the adapter, and
 * removeItem later edits that list by index and refreshes the grid. showFragment puts screens into
 * the frame container on the back stack, and back presses unwind those before the activity itself
 * finishes. The ad placeholder text is hidden once the banner records an impression.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.pellalix.cv.suit.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import base.BaseActivity;

import gallery.CreationsAdapter;
import gallery.CreationsLoader;

import utils.SpaceItemDecoration;

public class CvCreationActivity extends BaseActivity {
    private RecyclerView albumList;
    private CreationsAdapter adapter;
    /**
     * Replaced in onCreate by the loader's result; removeItem edits it by index.
     */
    private List<File> items;
    /**
     * Column count passed to the GridLayoutManager.
     */
    private int spanCount = 2;
    private CreationsLoader loader;
    private TextView emptyView;
    /**
     * Placeholder text in the ad area, hidden by the banner listener on impression.
     */
    public TextView adsText;


    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, e.g. 1080 px at density 3.0 gives 360 dp; the int cast drops any
        // fraction.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void onBackClicked(View unused) {
        onBackPressed();
    }

    // Pops the back stack, descending into visible child fragments when this manager has none.
    private boolean popBackStackFragments(final FragmentManager fragManager) {
        if (fragManager != null) {
            // Returns true right after the first pop, so at most one back stack entry is removed
            // per call; a null manager or no stacked entry anywhere gives false.
            if (fragManager.getBackStackEntryCount() > 0) {
                fragManager.popBackStack();
                List<Fragment> fragments = fragManager.getFragments();
                fragments.get(getSupportFragmentManager().getBackStackEntryCount() - 1).onResume();
                return true;
            } else {
                final List<Fragment> fragments = fragManager.getFragments();
                if (fragments != null && fragments.size() > 0) {
                    for (final Fragment f : fragments) {
                        if (f != null && f.isVisible()) {
                            // Recurses into each visible child's manager and stops at the first
                            // one that pops something.
                            if (popBackStackFragments(f.getChildFragmentManager()))
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * position must be a valid index into items; the whole grid is refreshed, and removing the
     * last item swaps the grid for the empty view.
     */
    public void removeItem(int position) {
        items.remove(position);
        adapter.notifyDataSetChanged();
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            albumList.setVisibility(View.GONE);
        }
    }

    /**
     * Has the View-parameter click-handler shape and follows the same fragment-first back rule as
     * onBackPressed.
     */
    public void backPress(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // Only the activity's own back stack count decides this branch, so entries held only in
        // child managers do not stop the activity from finishing.
        if (manager.getBackStackEntryCount() > 0) {
            popBackStackFragments(manager);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cv_creations);

        adsText=findViewById(R.id.ads_tv);

        findViewById(R.id.back_press).setOnClickListener(this::onBackClicked);

        albumList = findViewById(R.id.album_list);
        items = new ArrayList<>();

        loader = new CreationsLoader(this);
        // The loader's list replaces the empty one created above, so the log and the adapter see
        // the loaded files.
        items = loader.loadFiles(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        Log.d("VideoList", "Count:" + items.size());

        // Configure the recyclerView
        albumList.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(albumList.getContext(), spanCount, GridLayoutManager.VERTICAL, false);
        albumList.setLayoutManager(layoutManager);

        adapter = new CreationsAdapter(items, this, true, false);
        albumList.setAdapter(adapter);
        albumList.setItemAnimator(new DefaultItemAnimator());
        // Adds a 5-unit gap on each side of every grid cell.
        albumList.addItemDecoration(new SpaceItemDecoration(5, 5, 5, 5));
        emptyView = findViewById(R.id.directory_empty);

        // With no files, the grid is hidden and no ad request is made.
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            albumList.setVisibility(View.GONE);
        } else {
            loadBannerAd();
        }
    }


    public void showFragment(Fragment fragment) {
        Log.i("Fragment", "fragments");
        FragmentTransaction trns = getSupportFragmentManager().beginTransaction();
        // Argument order is enter, exit, then popEnter and popExit, which play when onBackPressed
        // pops this entry.
        trns.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        // replace removes whatever fragment the frame already holds; the fixed tag is reused for
        // every screen.
        trns.replace(R.id.frame, fragment, "fragment_screen");
        // Each shown fragment adds one back stack entry, which is what onBackPressed counts.
        trns.addToBackStack(null);
        trns.commit();
    }

    public void loadBannerAd() {
        AdView adView = new AdView(this);
        // The ad unit id comes from a string resource.
        adView.setAdUnitId(getString(R.string.admobBannerCollapsible));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                adsText.setVisibility(View.GONE);
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        // The view is attached to the container and sized before loadAd is called below.
        LinearLayout container = findViewById(R.id.ad_view_container);
        container.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Request a collapsible banner anchored to the top.
        Bundle extras = new Bundle();
        // These extras ask for a banner that collapses from the top; a fresh random UUID is sent
        // with each request as its collapsible request id.
        extras.putString("collapsible", "top");
        extras.putString("collapsible_request_id", UUID.randomUUID().toString());

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }
}
