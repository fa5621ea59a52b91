/*
 * Runs the photo editor screen that layers a user picture, a suit image and a background in one
 * view, then crops, resizes, saves or shares the result. The user picture arrives as an intent
 * extra and goes first to an eraser fragment. onImageSaved reloads it and opens the background
 * list. Picking a background opens the suit list, and picking a suit pulses the cut button.
 * Choosing a size captures the composed view and hands it to the cropper library. onActivityResult
 * shows the crop in the final image view and enables effects, save and share. The shared
 * finalBitmap is filled from a view capture only when needed and recycled by delayed tasks after
 * each use.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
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
import com.safedk.android.utils.Logger;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import base.BaseActivity;

import mehdi.sakout.fancybuttons.FancyButton;

import adapters.BackgroundAdapter;
import adapters.SizeAdapter;
import adapters.SuitAdapter;

import ads.AdManager;

import dialogs.DelayedActionDialog;

import app.creation.MagicEraserFragment;

import utils.BitmapUtils;
import utils.ImageFileHelper;
import utils.RecyclerItemClickListener;
import utils.SpaceItemDecoration;

import effects.ImageEffectHelper;

import listeners.ImageLoadListener;
import listeners.ImageSaveListener;
import listeners.SuitSelectionListener;

import touch.TouchListener;

public class CvEditorActivity extends BaseActivity implements ImageLoadListener, SuitSelectionListener, ImageSaveListener {

    // 2000 crops the composed image, 3000 crops a new user picture
    public static int cropMode = 2000;

    // Views
    public TextView adsTextView;

    /**
     * Holds the most recently created editor; it is set in onCreate and never cleared in this
     * class.
     */
    public static CvEditorActivity instance;

    public int pendingViewId = 0;
    public Uri imageUri;
    /**
     * finalBitmap is scratch space shared by saving, sharing, cropping and effects. Each of them
     * fills it from a view capture only when it is null. A delayed task then recycles it and sets
     * it to null a few hundred milliseconds later, so any code that reads it must allow for null.
     */
    public Bitmap suitBitmap, backgroundBitmap, userBitmap, finalBitmap, resultBitmap;

    /**
     * Written by cropBitmapToRatio: the crop box inside the background view and that view's
     * measured size.
     */
    public float cropX, cropY, cropWidth, cropHeight, viewWidth, viewHeight;
    public ImageView suitImageView, backgroundImageView, userImageView, finalImageView;
    public FrameLayout saveView;
    public RecyclerView suitRecycler, backgroundRecycler, sizeRecycler;

    public Button effectsButton, backgroundButton, suitsButton, cutButton;
    public FancyButton saveButton, shareButton;

    // Variables
    public String savedPath;
    public String aspectRatio = "1:1";
    public String sizeSave = "1200:1200";
    public String sizeCaption = "52*52";
    /**
     * Parsed from "W:H" strings by applyAspectAndSize. The aspect values lock the cropper's frame,
     * and the output values set the pixel size that saveImage writes.
     */
    public int aspectWidth = 1, aspectHeight = 1;
    public int outputWidth = 1200, outputHeight = 1200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cv_editor);

        instance = this;

        adsTextView = findViewById(R.id.ads_tv);
        loadBannerAd();

        findViewById(R.id.back_press).setOnClickListener(this::onBackClicked);


        saveView = findViewById(R.id.saveView);
        finalImageView = findViewById(R.id.cv_suit_final_image);
        suitImageView = findViewById(R.id.cv_suit_image);
        userImageView = findViewById(R.id.user_pic_image);

        userImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userImageView.setOnTouchListener(new TouchListener());

        backgroundImageView = findViewById(R.id.background_iv);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String imgUri = extras.getString(ImageFileHelper.EXTRA_IMAGE_URI);
            try {
                // On failure only a toast is shown and userBitmap keeps its old value, which is
                // null on a first load; that value is still given to the view below.
                userBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imgUri));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
            }
            userImageView.setImageBitmap(userBitmap);
            // Starts with fixed entries of the shared resource arrays, so suitResources needs at
            // least five entries and backgroundResources at least one.
            suitBitmap = BitmapFactory.decodeResource(getResources(), ImageFileHelper.suitResources[4]);
            suitImageView.setImageBitmap(suitBitmap);
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), ImageFileHelper.backgroundResources[0]);
            backgroundImageView.setImageBitmap(backgroundBitmap);
            (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                // The delay lets the view be laid out before eraseImageBitmap captures it from its
                // drawing cache. eraseUserImage catches any exception if the capture still fails.
                eraseUserImage();
            }, 100);
        } else {
            // Without extras there is no picture to edit, so the screen is closed and the user is
            // told.
            finish();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
        }

        // RecyclerView
        suitRecycler = findViewById(R.id.recycler_view_suit);
        suitRecycler.setHasFixedSize(true);
        SuitAdapter suitAdapter = new SuitAdapter(this, ImageFileHelper.suitResources, this);
        suitRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        suitRecycler.setAdapter(suitAdapter);
        suitRecycler.setItemAnimator(new DefaultItemAnimator());
        suitRecycler.addItemDecoration(new SpaceItemDecoration(15, 5, 15, 5));

        // RecyclerView
        backgroundRecycler = findViewById(R.id.recycler_view_bg);
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(this, ImageFileHelper.backgroundResources);
        backgroundRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundRecycler.setItemAnimator(new DefaultItemAnimator());
        backgroundRecycler.addItemDecoration(new SpaceItemDecoration(15, 5, 15, 5));
        backgroundRecycler.addOnItemTouchListener(
                new RecyclerItemClickListener(this, (view, position) -> {
                    // The touched position indexes backgroundResources directly, so the background
                    // adapter must show that same array in the same order.
                    backgroundBitmap = BitmapFactory.decodeResource(getResources(), ImageFileHelper.backgroundResources[position]);
                    backgroundImageView.setImageBitmap(backgroundBitmap);
                    // Once this list hides, the suit list is revealed 300 ms later, which moves
                    // the user on to choosing a suit.
                    backgroundRecycler.setVisibility(View.GONE);

                    (new Handler(Looper.getMainLooper())).postDelayed(this::revealSuitList, 300);
                }));

        // RecyclerView
        sizeRecycler = findViewById(R.id.recycler_view_size);
        ImageFileHelper.aspectRatios = getResources().getStringArray(R.array.list_aspect_ratio);
        ImageFileHelper.sizeSaves = getResources().getStringArray(R.array.list_size_save);
        ImageFileHelper.sizeCaptions = getResources().getStringArray(R.array.list_resize_tv_caption);
        // Index 1 of each array is the starting choice, so each array needs at least two entries.
        // The size list below reads all three arrays at the same position, so they must be
        // parallel.
        aspectRatio = ImageFileHelper.aspectRatios[1];
        sizeSave = ImageFileHelper.sizeSaves[1];
        sizeCaption = ImageFileHelper.sizeCaptions[1];
        SizeAdapter sizeAdapter = new SizeAdapter(this, ImageFileHelper.sizeResources, ImageFileHelper.sizeCaptions);
        sizeRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        sizeRecycler.setAdapter(sizeAdapter);
        sizeRecycler.setItemAnimator(new DefaultItemAnimator());
        sizeRecycler.addItemDecoration(new SpaceItemDecoration(25, 15, 25, 15));
        sizeRecycler.addOnItemTouchListener(
                new RecyclerItemClickListener(this, (view, position) -> {
                    // Resets the mode so the next crop result is treated as the composed image,
                    // even if the last crop was of a new user picture.
                    cropMode = 2000;
                    // Hide the final image and show the editable view
                    finalImageView.setVisibility(View.GONE);
                    saveView.setVisibility(View.VISIBLE);
                    sizeCaption = ImageFileHelper.sizeCaptions[position];

                    (new Handler()).postDelayed(() -> {
                        // Runs 80 ms after the final view is hidden and saveView is shown, so the
                        // capture in applyAspectAndSize sees the live composition rather than an
                        // earlier result.
                        applyAspectAndSize(ImageFileHelper.aspectRatios[position], ImageFileHelper.sizeSaves[position]);
                        sizeRecycler.setVisibility(View.GONE);
                    }, 80);
                }));

        // Effects, share, background and save start disabled at half opacity, and only the suit
        // button is live. onImageSaved and the crop result in onActivityResult change these states
        // as the user moves through the steps.
        effectsButton = findViewById(R.id.frames_btn_effects);
        effectsButton.setAlpha(0.5f);
        effectsButton.setEnabled(false);
        effectsButton.setOnClickListener(this::onEffectsClick);

        shareButton = findViewById(R.id.shareImage);
        shareButton.setAlpha(0.5f);
        shareButton.setEnabled(false);
        shareButton.setDisableBackgroundColor(0);
        shareButton.setOnClickListener(this::shareImage);

        backgroundButton = findViewById(R.id.editor_btn_bg);
        backgroundButton.setAlpha(0.5f);
        backgroundButton.setEnabled(false);
        backgroundButton.setOnClickListener(this::onBackgroundButtonClick);

        suitsButton = findViewById(R.id.editor_btn_suits);
        suitsButton.setAlpha(1.0f);
        suitsButton.setEnabled(true);
        suitsButton.setOnClickListener(this::onSuitsButtonClick);

        saveButton = findViewById(R.id.saveImage);
        saveButton.setAlpha(0.5f);
        saveButton.setEnabled(false);
        saveButton.setDisableBackgroundColor(0);
        saveButton.setOnClickListener(this::onSaveClick);

        findViewById(R.id.editor_btn_eraser).setOnClickListener(this::onEraserClick);

        cutButton = findViewById(R.id.editor_btn_cut);
        cutButton.setOnClickListener(this::onCutClick);

    }

    // *****************************************************************************************************************************
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * When the cut button is clicked
     *
     * @param view
     */
    private void onCutClick(View view) {
        // Show Resize View
        sizeRecycler.setVisibility(View.VISIBLE);
        // Only one of the three lists is shown at a time; each button shows its own list and hides
        // the other two.
        backgroundRecycler.setVisibility(View.GONE);
        suitRecycler.setVisibility(View.GONE);
    }

    /**
     * When the suits button is clicked
     *
     * @param view
     */
    private void onSuitsButtonClick(View view) {
        sizeRecycler.setVisibility(View.GONE);
        backgroundRecycler.setVisibility(View.GONE);
        suitRecycler.setVisibility(View.VISIBLE);
    }

    private void revealSuitList() {
        suitRecycler.setVisibility(View.VISIBLE);
        suitRecycler.animate().alpha(1);
    }

    /**
     * When the background button is clicked
     *
     * @param view
     */
    private void onBackgroundButtonClick(View view) {
        sizeRecycler.setVisibility(View.GONE);
        suitRecycler.setVisibility(View.GONE);
        backgroundRecycler.setVisibility(View.VISIBLE);

    }

    private void revealBackgroundList() {
        backgroundRecycler.setVisibility(View.VISIBLE);
        backgroundRecycler.animate().alpha(1);
    }

    /**
     * When the saveImage button is clicked
     */
    private void onSaveClick(View view) {
        pendingViewId = R.id.saveImage;

        // When an interstitial is held, a short dialog runs first and then the ad. The save itself
        // then happens in InterstitialCallback once the ad is dismissed or fails to show. With no
        // ad held, the save runs at once.
        if (AdManager.getInstance().interstitialAd != null) {

            DelayedActionDialog loadingDialog = new DelayedActionDialog(CvEditorActivity.this, 800, () -> {
                runOnUiThread(this::showInterstitialAd);
            });
            loadingDialog.show();
        } else {
            saveImage();
        }
        // Preload the next interstitial ad
        (new Handler(Looper.getMainLooper())).postDelayed(this::loadInterstitialAd, 300);
    }

    /**
     * Save image
     */
    public void saveImage() {
        // Captures the shown final image unless a bitmap is still pending from another step.
        if (finalBitmap == null) {
            finalImageView.setDrawingCacheEnabled(true);
            finalBitmap = Bitmap.createBitmap(finalImageView.getDrawingCache());
            finalImageView.setDrawingCacheEnabled(false);
        }

        // The caption is joined to the millisecond clock with no separator, so each save gets a
        // new name. For example, the caption "52*52" gives "cv_suit_photo_resize_52*52", then the
        // clock digits, then "_.png".
        String tempSaveName = "cv_suit_photo_resize_" + sizeCaption + System.currentTimeMillis() + "_.png";

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), File.separator + tempSaveName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        savedPath = file.getAbsolutePath();
        // Scales to the size chosen in the size list; this is 1200x1200 until applyAspectAndSize
        // sets another.
        finalBitmap = BitmapUtils.resizeBitmap(finalBitmap, outputWidth, outputHeight);
        BitmapUtils.saveBitmap(finalBitmap, savedPath);

        if (finalBitmap != null) {
            // The bitmap is freed right after writing, so the next save, share or effect captures
            // the view again.
            finalBitmap.recycle();
            finalBitmap = null;
        }

        ImageFileHelper.returnResult(this);
    }


    private void shareImage(View view) {
        try {
            // Variables
            String imagePath;

            if (finalBitmap == null) {
                finalImageView.setDrawingCacheEnabled(true);
                finalBitmap = Bitmap.createBitmap(finalImageView.getDrawingCache());
                finalImageView.setDrawingCacheEnabled(false);
            }

            // The same file name is used each time, so every share overwrites the last file.
            File file = new File(getExternalFilesDir("shared"), "temp_share_image.png");
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            imagePath = file.getAbsolutePath();

            BitmapUtils.saveBitmap(finalBitmap, imagePath);

            // Sharing runs after 150 ms and freeing after 400 ms. shareFile works from the written
            // file and never touches the bitmap.
            new Handler().postDelayed(() -> shareFile(file, imagePath), 150);

            new Handler(Looper.getMainLooper()).postDelayed(this::recycleFinalBitmapAfterShare, 400);

        } catch (NullPointerException e) {
            Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFile(File file, String imagePath) {

        Intent shareIntent;
        // From Android 7 (API 24) on, the file is shared through a content URI with a read grant,
        // since a raw file URI in an intent throws there. Older versions pass a raw file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the app manifest whose paths
            // cover this file; otherwise getUriForFile throws IllegalArgumentException.
            Uri fileURI = FileProvider.getUriForFile(this, "com.pellalix.cv.suit.photoeditor.fileprovider", file);

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setClipData(ClipData.newRawUri("", fileURI));
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            Uri uri = Uri.parse("file://" + imagePath);
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        startActivitySafely(this, Intent.createChooser(shareIntent, getResources().getString(R.string.image_share_via)));
    }

    private void recycleFinalBitmapAfterShare() {
        if (finalBitmap != null) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
    }

    /**
     * Apply aspect ratio and size save to final image
     *
     * @param aspectRatio
     * @param szSave
     */
    public void applyAspectAndSize(String aspectRatio, String szSave) {
        // Aspect Ratio
        String[] aspectRatioSplit = aspectRatio.split(":");
        // Each string must be two integers joined by ":"; for example, "4:5" gives aspectWidth 4
        // and aspectHeight 5. A string without ":" throws ArrayIndexOutOfBoundsException and
        // non-numbers throw NumberFormatException, both before any capture takes place.
        aspectWidth = Integer.parseInt(aspectRatioSplit[0]);
        aspectHeight = Integer.parseInt(aspectRatioSplit[1]);

        // Size Save
        String[] sizeSaveSplit = szSave.split(":");
        outputWidth = Integer.parseInt(sizeSaveSplit[0]);
        outputHeight = Integer.parseInt(sizeSaveSplit[1]);

        // Capture the composed view and cut it to the background's area
        if (finalBitmap == null) {
            // Captures everything drawn in saveView, meaning the user picture, suit and background
            // together. It is then cut down to the box the background view occupies.
            saveView.setDrawingCacheEnabled(true);
            finalBitmap = Bitmap.createBitmap(saveView.getDrawingCache());
            saveView.setDrawingCacheEnabled(false);
            if (backgroundBitmap != null) {
                finalBitmap = cropBitmapToRatio(finalBitmap, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            }
        }

        // Write the capture to a temp file and open the cropper on it
        File inputTempFile = new File(getExternalFilesDir(null), "temp_cv_crop_sample.png");
        if (!inputTempFile.exists()) {
            inputTempFile.getParentFile().mkdirs();
        }
        Uri uri = Uri.fromFile(inputTempFile);
        String inputPath = inputTempFile.getAbsolutePath();

        // The cropper reads this file through its URI and does not read the bitmap. The crop
        // starts at 150 ms and finalBitmap is recycled at 300 ms. The file name is fixed, so each
        // call overwrites it.
        BitmapUtils.saveBitmap(finalBitmap, inputPath);
        (new Handler()).postDelayed(() -> startCrop(uri), 150);

        (new Handler()).postDelayed(this::recycleFinalBitmapAfterCrop, 300);

    }

    // *****************************************************************************************************************************
    private void eraseUserImage() {
        try {
            eraseImageBitmap(userImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When the erase button is clicked
     *
     * @param view
     */
    private void onEraserClick(View view) {
        eraseImageBitmap(userImageView);
    }

    /**
     * Erase image
     */
    public void eraseImageBitmap(ImageView imageView) {
        // Captures what the view currently draws after its CENTER_CROP scaling, not the stored
        // userBitmap.
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
        imageView.destroyDrawingCache();

        // The capture is passed on as a file, and the eraser fragment receives its file URI 200 ms
        // after the write.
        final File file = new File(getExternalFilesDir(null), "temp_erase_image.png");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        final String path = file.getAbsolutePath();
        BitmapUtils.saveBitmap(bitmap, path);

        (new Handler(Looper.getMainLooper())).postDelayed(() -> showEraserFragment(file), 200);

        (new Handler(Looper.getMainLooper())).postDelayed(this::recycleFinalBitmapAfterErase, 400);
    }

    private void showEraserFragment(File file) {
        // The current suitBitmap and this editor go to the fragment. showFragment puts the
        // fragment in the editor frame and adds it to the back stack.
        showFragment(MagicEraserFragment.newInstance(
                Uri.fromFile(file),
                1,
                suitBitmap,
                CvEditorActivity.this));
    }

    private void recycleFinalBitmapAfterErase() {
        if (finalBitmap != null) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
    }

    // *****************************************************************************************************************************
    private void onEffectsClick(View view) {
        // Effects start from the shown final image, captured unless a bitmap is pending.
        // recycleFinalBitmapAfterSave recycles that same bitmap 300 ms after the effect fragment
        // is created.
        if (finalBitmap == null) {
            finalImageView.setDrawingCacheEnabled(true);
            finalBitmap = Bitmap.createBitmap(finalImageView.getDrawingCache());
            finalImageView.setDrawingCacheEnabled(false);
        }

        try {
            showFragment(ImageEffectHelper.createEffectFragment(finalBitmap, this));
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        (new Handler()).postDelayed(this::recycleFinalBitmapAfterSave, 300);
    }

    private void recycleFinalBitmapAfterSave() {
        if (finalBitmap != null) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
    }

    // *****************************************************************************************************************************
    private void startCrop(Uri file) {
        // Locks the crop frame to the aspect set by applyAspectAndSize. The result comes back to
        // onActivityResult under the cropper's request code.
        CropImage.activity(file)
                .setAspectRatio(aspectWidth, aspectHeight) // Aspect Ratio
                .setActivityTitle(getResources().getString(R.string.app_title_resize))
                .setCropMenuCropButtonIcon(R.drawable.ic_cv_done)
                .setActivityMenuIconColor(getResources().getColor(R.color.white))
                .start(this);
    }

    private void recycleFinalBitmapAfterCrop() {

        if (finalBitmap != null) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
    }



    // *****************************************************************************************************************************

    /**
     * Crop bitmap to the area the background covers inside its view
     */
    public Bitmap cropBitmapToRatio(Bitmap src, int dstWidth, int dstHeight) {

        Log.d("CvEditorActivity", "width -> " + dstWidth + "Height -> " + dstHeight + "in crop method");

        // cropX and cropY first take the view's position, but the offsets computed below replace
        // them.
        cropX = backgroundImageView.getX();
        cropY = backgroundImageView.getY();
        viewWidth = backgroundImageView.getMeasuredWidth();
        viewHeight = backgroundImageView.getMeasuredHeight();

        Log.d("JsonAsyncpath", viewHeight + "...." + viewWidth);
        Log.d("myfilters", "start x width " + cropX + "start y height" + cropY);

        float height = backgroundImageView.getHeight();
        float width = backgroundImageView.getWidth();

        float actualHeight = height;
        float actualWidth = width;
        // Compares the view's width/height with dstWidth/dstHeight by cross-multiplying instead of
        // dividing. If the view is relatively wider, the full height is kept and the width
        // shrinks; otherwise the full width is kept and the height shrinks. For example, a
        // 1080x1920 view with a 1000x1000 background gives imgRatio 1,080,000 and screenRatio
        // 1,920,000. The else branch then sets the height to 1080, and cropY becomes (1920-1080)/2
        // = 420.
        float imgRatio = width * dstHeight;
        float screenRatio = height * dstWidth;
        if (screenRatio <= imgRatio) {

            actualWidth = screenRatio / dstHeight;
            Log.d("CvEditorActivity", "Actual width in if block => " + actualWidth);
            Log.d("CvEditorActivity", "Actual height in if block => " + actualHeight);


        } else {
            actualHeight = imgRatio / dstWidth;
            Log.d("CvEditorActivity", "Actual width in else block => " + actualWidth);
            Log.d("CvEditorActivity", "Actual height in else block => " + actualHeight);

        }
        // The leftover space is split evenly on both sides, so the box is centred. For example, a
        // 1080x1080 view with a 1600x900 background gives a height of 607.5 and a cropY of 236.25;
        // the casts below turn these into 607 and 236.
        float dropSize = viewWidth-actualWidth;
        float dropSizeHeight = viewHeight-actualHeight;

        cropX = dropSize/2f;
        cropY = dropSizeHeight/2f;
        cropWidth = actualWidth;
        cropHeight = actualHeight;

        Log.d("CvEditorActivity", "X value is+ " + cropX +" "+"Y value is+ "+ cropY);

        // The casts truncate toward zero. The box is in the view's coordinates, so src must reach
        // at least the box's offset plus its size, or createBitmap throws
        // IllegalArgumentException.
        return Bitmap.createBitmap(src, (int) cropX, (int) cropY, (int) cropWidth, (int) cropHeight);
    }

    // *****************************************************************************************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A failed crop goes to the crop error branch; other cancelled or failed results are
        // ignored.
        if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // A crop error arrives as a result code under the crop request code. Copying it into
            // requestCode sends it to the error branch below.
            requestCode = CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
        } else if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 2 opens the cropper, with no fixed aspect, on the URI from getImageUri as a
        // new user picture.
        if (requestCode == 2) {
            try {
                Uri uri = getImageUri();
                if (uri == null) {
                    Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_LONG).show();
                    return;
                }
                // Marks the next crop result as a new user picture.
                cropMode = 3000;
                CropImage.activity(uri).setActivityTitle(getResources().getString(R.string.app_title_resize))
                        .setCropMenuCropButtonIcon(R.drawable.ic_cv_done)
                        .setActivityMenuIconColor(getResources().getColor(R.color.white))
                        .start(this);
            } catch (Exception e) {
                Log.e("Camera loading error", "Error while creating temp file", e);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // If the intent carries no crop result, result is null and the next call throws; the
            // catch below only prints the trace.
            CropImageView.CropResult result = CropImage.getActivityResult(intent);
            try {
                Uri resultUri = result.getUri();
                if (resultUri == null) {
                    Toast.makeText(this, getResources().getString(R.string.toast_cannot_retrieve_cropped_image), Toast.LENGTH_LONG).show();
                    return;
                }
                // Mode 2000 shows the crop as the final image and locks the composition controls.
                // Any other mode makes the crop the new user picture and reopens editing of the
                // composition.
                if (cropMode == 2000) {

                    resultBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                    saveView.setVisibility(View.GONE);
                    finalImageView.setVisibility(View.VISIBLE);
                    finalImageView.setImageBitmap(resultBitmap);

                    effectsButton.setAlpha(1.0f);
                    effectsButton.setEnabled(true);
                    saveButton.setAlpha(1.0f);
                    saveButton.setEnabled(true);
                    shareButton.setAlpha(1.0f);
                    shareButton.setEnabled(true);
                    backgroundButton.setAlpha(0.5f);
                    backgroundButton.setEnabled(false);
                    suitsButton.setAlpha(0.5f);
                    suitsButton.setEnabled(false);

                    (new Handler(Looper.getMainLooper())).postDelayed(this::animateEffectsButton, 200);

                } else {

                    userBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                    userImageView.setImageBitmap(userBitmap);

                    suitImageView.setImageBitmap(suitBitmap);
                    saveView.setVisibility(View.VISIBLE);

                    // Output actions are locked again because the composition changed. Only a
                    // later mode-2000 crop result unlocks them.
                    effectsButton.setAlpha(0.5f);
                    effectsButton.setEnabled(false);
                    saveButton.setAlpha(0.5f);
                    saveButton.setEnabled(false);
                    shareButton.setAlpha(0.5f);
                    shareButton.setEnabled(false);

                    backgroundButton.setAlpha(1.0f);
                    backgroundButton.setEnabled(true);
                    suitsButton.setAlpha(1.0f);
                    suitsButton.setEnabled(true);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Toast.makeText(this, getResources().getString(R.string.toast_cannot_retrieve_cropped_image), Toast.LENGTH_LONG).show();
        } else if (requestCode == 1) {
            try {
                // Request code 1 takes the picture URI from the returned intent's data and crops
                // it as a new user picture. A null intent here throws, and the catch logs it.
                Uri data = intent.getData();
                if (data == null) {
                    Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_LONG).show();
                    return;
                }

                cropMode = 3000;
                CropImage.activity(data).setActivityTitle(getResources().getString(R.string.app_title_editor))
                        .setCropMenuCropButtonIcon(R.drawable.ic_cv_done)
                        .setActivityMenuIconColor(getResources().getColor(R.color.white))
                        .start(this);

            } catch (Exception e) {
                Log.e("Gallrey Image loading", "Error while creating temp file", e);
            }
        }
    }

    public Uri getImageUri() {
        return imageUri;
    }

    // Animations
    private void animateEffectsButton() {
        zoomInOutAnimation(effectsButton);
    }

    private void animateCutButton() {
        zoomInOutAnimation(cutButton);
    }

    public void zoomInOutAnimation(View view) {

        // Scales from 1 to 1.5 over one second. Five repeats in reverse mode make six passes, so
        // the scale ends back at 1 after about six seconds.
        ValueAnimator scale = ValueAnimator.ofFloat(1f, 1.5f);
        scale.setDuration(1000);
        scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleX((float) animation.getAnimatedValue());
                view.setScaleY((float) animation.getAnimatedValue());
            }
        });
        scale.setRepeatCount(5);
        scale.setRepeatMode(ValueAnimator.REVERSE);
        scale.start();
    }

    // *****************************************************************************************************************************
    public void showFragment(Fragment fragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(
                R.anim.enter_from_left,
                R.anim.exit_to_right,
                R.anim.enter_from_right,
                R.anim.exit_to_left);

        // Put the fragment into the editor frame
        trans.replace(R.id.frame_editor, fragment, "fragment_screen");
        // Because of the back stack, onBackPressed pops this fragment before it closes any list or
        // the screen. Each call replaces whatever the frame holds under the same tag.
        trans.addToBackStack(null);
        trans.commit();
    }

    @Override
    public void onImageSaved(Uri uri) {
        try {
            // On IOException userBitmap keeps its previous value, and the view shows that value
            // again.
            userBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
        }
        userImageView.setImageBitmap(userBitmap);
        // Unlocks the background step and opens its list 300 ms later.
        backgroundButton.setAlpha(1.0f);
        backgroundButton.setEnabled(true);

        (new Handler(Looper.getMainLooper())).postDelayed(this::revealBackgroundList, 300);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        finalImageView.setImageBitmap(bitmap);
        saveView.setVisibility(View.GONE);
    }

    @Override
    public void onSuitSelected(int position) {
        // position indexes suitResources, so the suit adapter must list that array in order. The
        // cut button pulses 200 ms later to point to the next step.
        suitBitmap = BitmapFactory.decodeResource(getResources(), ImageFileHelper.suitResources[position]);

        suitImageView.setImageBitmap(suitBitmap);
        suitRecycler.setVisibility(View.GONE);
        suitRecycler.animate().alpha(1);

        (new Handler(Looper.getMainLooper())).postDelayed(this::animateCutButton, 200);

    }


    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // Back closes the innermost open layer first: a fragment, then the suit, background or
        // size list, and only then the screen.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (suitRecycler.getVisibility() == View.VISIBLE) {
            suitRecycler.setVisibility(View.GONE);
        } else if (backgroundRecycler.getVisibility() == View.VISIBLE) {
            backgroundRecycler.setVisibility(View.GONE);
        } else if (sizeRecycler.getVisibility() == View.VISIBLE) {
            sizeRecycler.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp for the adaptive banner; for example, 1080 px at density 2.75
        // gives 392.7, which truncates to 392.
        int adWidth = (int) (widthPixels / density);

        // Get Current Orientation Adaptive banner Ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void loadBannerAd() {
        AdView adView = new AdView(this);
        AdSize adSize = createAdSize();
        adView.setAdUnitId(getString(R.string.admobBannerCollapsible));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(loadAdError);
            }

            // adsTextView is hidden only once an impression is recorded; a failed or unseen load
            // leaves it showing.
            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                adsTextView.setVisibility(View.GONE);
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();
            }
        });
        LinearLayout adLayout = findViewById(R.id.ad_view_container);
        adLayout.addView(adView);
        adView.setAdSize(adSize);
        // These network extras request a collapsible banner anchored at the top. A new UUID gives
        // each request its own id.
        Bundle extras = new Bundle();
        extras.putString("collapsible", "top");
        extras.putString("collapsible_request_id", UUID.randomUUID().toString());

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        // Loads only when no ad is held, so an already loaded ad is never replaced.
        if (AdManager.getInstance().interstitialAd == null) {
            AdManager.getInstance().loadInterstitial(CvEditorActivity.this);
        }
    }

    // Here is show interstitial ad method
    private void showInterstitialAd() {
        // Expects an ad to still be held. The callback set next clears the ad and runs saveImage
        // whether the ad is dismissed or fails to show.
        AdManager.getInstance().interstitialAd.show(this);

        AdManager.getInstance().interstitialAd.setFullScreenContentCallback(new InterstitialCallback(this));
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped silently.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
