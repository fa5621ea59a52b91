/*
 * Lets the user combine a photo with a chosen frame image, then apply effects to the result, share
 * it or save it. Photos come from the launch intent or from the gallery or camera. Gallery and
 * camera requests first pass through a permission callback, then go through onActivityResult to
 * the crop screen, and the crop result fills the photo view. Effects, share and save build the
 * shared finalbitmap on demand: they capture the work space and cut it to the frame area with
 * cropBitmapToFit, and afterwards they recycle it so the next action captures again. When an
 * interstitial is loaded, saving and frame selection show it first and finish in
 * SaveAfterAdCallback or FrameAfterAdCallback.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import base.BaseActivity;

import mehdi.sakout.fancybuttons.FancyButton;

import ads.AdManager;

import dialogs.DelayedActionDialog;

import utils.BitmapUtils;
import utils.ImageFileHelper;
import utils.SpaceItemDecoration;
import touch.TouchListener;

import effects.ImageEffectHelper;

import listeners.ImageLoadListener;
import listeners.FrameSelectListener;

import adapters.FrameAdapter;

public class CvFrames extends BaseActivity implements ImageLoadListener, FrameSelectListener {
    /**
     * Container whose drawing cache is the picture that effects, share and save capture.
     */
    public FrameLayout frameWorkSpace;
    public RecyclerView frame_recyclerview;
    public Button frame_button_list;
    public Button frame_button_gallery;
    public Button frame_button_camera;
    public Button frame_button_effect;
    /**
     * frameIv shows the frame image, or an effect result delivered through onBitmapReady;
     * cv_frames_user_iv shows the user's photo and takes touches through TouchListener.
     */
    public ImageView frameIv, cv_frames_user_iv;
    public TextView frame_ads_tv;
    public FancyButton frame_save_image, frame_share_image;
    /**
     * View id of the last action picked (list, camera, gallery or save); 0 until one is chosen.
     */
    public int frame_action = 0;
    /**
     * Half the display size in pixels, set in onCreate.
     */
    public int halfScreenWidth, halfScreenHeight;
    /**
     * These and the width and height fields below are written by cropBitmapToFit: the crop origin,
     * the crop size and the image view's measured size.
     */
    public float startx, starty;
    public float frameWidth;
    public float frameHeight;
    public float shareImage_widthSize, shareImage_heightSize;
    /**
     * Set to the absolute path of the most recently saved image.
     */
    public String displayName;
    Bundle extras;
    /**
     * frameBitmap is the decoded frame resource whose size sets the crop aspect; finalbitmap is
     * the captured composite that effects, share and save build when it is null and then recycle
     * and null.
     */
    public Bitmap frameBitmap, finalbitmap;
    /**
     * User photo, loaded from the launch intent or from a crop result.
     */
    private Bitmap actualImage;
    /**
     * File URI of the temporary camera file, set by createTempCameraFile and read back when the
     * camera returns.
     */
    public Uri cameraUri;

    // Lets the permission callbacks open the settings dialog.
    static void requestPermissionsDialog(CvFrames cvFrames) {
        cvFrames.showPermissionsDialog();
    }

    private void showPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.message_permissions);
        // OK hands off to openAppSettings; Cancel has no listener and only closes the dialog.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onPermissionsDialogOk(dialog, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private File createTempCameraFile() throws IOException {
        // createTempFile adds a unique part to the name, so each capture gets its own file in the
        // app's external files folder; the URI is stored because the camera result is read through
        // it later.
        File file = File.createTempFile("temp_cam_image", ".png", getExternalFilesDir(null));
        this.cameraUri = Uri.fromFile(file);
        return file;
    }
    /**
     * Anchored adaptive banner for the full screen width in dp: for example 1080 px at density
     * 2.75 gives 392 dp after truncation, and the SDK picks the height for that width in the
     * current orientation.
     */
    private AdSize getAdaptiveBannerSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);


    }

    private void onPermissionsDialogOk(DialogInterface dialog, int which) {
        openAppSettings(this);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Shows the frame grid; onFrameSelected and the back button hide it again.
     */
    private void onListClicked(View view) {
        frame_action = R.id.frames_btn_list;
        frame_recyclerview.setVisibility(View.VISIBLE);
    }

    private void  showSaveInterstitialOnUiThread(){
        // runOnUiThread runs the action at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(()->showSaveInterstitial());
    }

    /**
     * With an interstitial loaded, the save is deferred: a DelayedActionDialog gets 800 ms and the
     * ad-showing action, and SaveAfterAdCallback saves once the ad closes or fails. With no ad,
     * the image is saved now.
     */
    private void onSaveClicked(View view) {
        frame_action = R.id.frames_save_image;
        if (AdManager.getInstance().interstitialAd != null){
            new DelayedActionDialog(this, 800L, () -> showSaveInterstitialOnUiThread()).show();
        }
        else {
            saveImageToStorage();
        }
    }


    private void onCameraClicked(View view) {
        // Both buttons ask for the storage permission for this SDK level plus the camera
        // permission; the callback object decides what runs on each outcome.
        checkPermissions(new String[]{getStoragePermission(), Manifest.permission.CAMERA}, new CameraPermissionCallback(this));
    }

    private void onGalleryClicked(View view) {
        checkPermissions(new String[]{getStoragePermission(), Manifest.permission.CAMERA}, new GalleryPermissionCallback(this));
    }
    /**
     * Recycles the composite and nulls it so the next action captures the work space again.
     */
    private void releaseEffectsBitmap(){
        if (finalbitmap != null) {
            finalbitmap.recycle();
            finalbitmap = null;
        }
    }
    private void onEffectsClicked(View view) {
        if (finalbitmap == null) {
            // The drawing cache is read while caching is on and turned off right after. The
            // capture covers the whole work space, so it is cut to the frame area when a frame is
            // loaded.
            frameWorkSpace.setDrawingCacheEnabled(true);
            finalbitmap = Bitmap.createBitmap(frameWorkSpace.getDrawingCache());
            frameWorkSpace.setDrawingCacheEnabled(false);
            if(frameBitmap != null){
                finalbitmap = cropBitmapToFit(finalbitmap, frameBitmap.getWidth(), frameBitmap.getHeight());
            }
        }
        // The fragment gets the composite and this activity as listener, so the processed image
        // comes back through onBitmapReady.
        showFragment(ImageEffectHelper.createEffectFragment(finalbitmap, this));
        // 300 ms later the composite is recycled and nulled, so the next action captures afresh.
        new Handler().postDelayed(()->{
            releaseEffectsBitmap();
        },300L);

    }

    private void shareImageFile(File file,String file_path) {
        // From Android 7 on a raw file URI in an intent throws, so a content URI is shared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority has to match the FileProvider declared for the app, or getUriForFile
            // throws.
            Uri newImage = FileProvider.getUriForFile(CvFrames.this, "com.pellalix.cv.suit.photoeditor.fileprovider", file);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // Clip data together with the read-grant flag lets the chosen app open the content
            // URI.
            share.setClipData(ClipData.newRawUri("", newImage));
            share.putExtra(Intent.EXTRA_STREAM, newImage);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share_via)));
        } else {
            // Older releases accept a plain file URI built from the absolute path.
            Uri uri = Uri.parse("file://" + file_path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share_via)));
        }
    }
    /**
     * Same release as releaseEffectsBitmap, scheduled after a share.
     */
    private void releaseShareBitmap(){
        if (finalbitmap != null) {
            finalbitmap.recycle();
            finalbitmap = null;
        }
    }

    private void onShareClicked(View view) {
        try {
            if (finalbitmap == null) {
                frameWorkSpace.setDrawingCacheEnabled(true);
                finalbitmap = Bitmap.createBitmap(frameWorkSpace.getDrawingCache());
                frameWorkSpace.setDrawingCacheEnabled(false);
                if(frameBitmap != null){
                    finalbitmap = cropBitmapToFit(finalbitmap, frameBitmap.getWidth(), frameBitmap.getHeight());
                }

            }
            // The name is fixed, so each share overwrites the previously shared image.
            File path = new File(getExternalFilesDir("shared"), "temp_share_image.png");
            if (!path.exists()) {
                // Only the folder is made; the image file itself is written by saveBitmap.
                path.getParentFile().mkdirs();
            }
            String file_path = path.getAbsolutePath();
            BitmapUtils.saveBitmap(finalbitmap, file_path);
            // The chooser opens after 150 ms and the composite is recycled after 400 ms, so the
            // share is started first.
            new Handler().postDelayed(()->{
                shareImageFile(path,file_path);
            },150L);
            new Handler(Looper.getMainLooper()).postDelayed(()->{
                releaseShareBitmap();
            },400L);

        } catch (NullPointerException e) {
            Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
        } catch (Exception exception) {
            Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * The callback set here saves the image when the ad closes or fails to show.
     */
    private void showSaveInterstitial(){
        AdManager.getInstance().interstitialAd.show(this);
        AdManager.getInstance().interstitialAd.setFullScreenContentCallback(new SaveAfterAdCallback(this));
    }
    /**
     * Like showSaveInterstitial, but the callback applies the frame at frameIndex afterwards.
     */
    private void showFrameInterstitial(int frameIndex){
        AdManager.getInstance().interstitialAd.show(this);
        AdManager.getInstance().interstitialAd.setFullScreenContentCallback(new FrameAfterAdCallback(this, frameIndex));
    }

    private void showFrameInterstitialOnUiThread(int frameIndex){
        runOnUiThread(()-> showFrameInterstitial(frameIndex));
    }

    // Crops the captured work space to the area the frame image covers inside its view.
    public Bitmap cropBitmapToFit(Bitmap sourceBitmap, int actualwidth, int actualHeight) {

        Log.d("CvFrames", "width -> " + actualwidth + "Height -> " + actualHeight + "in crop method");
        // The position read here is replaced below by centering offsets, so the crop origin is
        // measured within the image view's own box.
        startx = frameIv.getX();
        starty = frameIv.getY();
        shareImage_widthSize = frameIv.getMeasuredWidth();
        shareImage_heightSize = frameIv.getMeasuredHeight();
        Log.d("JsonAsyncpath", shareImage_heightSize + "...." + shareImage_widthSize);
        Log.d("myfilters", "start x width " + startx + "start y height" + starty);

        float viewHeight = frameIv.getHeight();
        float viewWidth = frameIv.getWidth();
        // Cross-multiplying compares aspect ratios without dividing. With a 1000 x 800 view and a
        // 500 x 1000 frame, 800*500 = 400000 is not above 1000*1000 = 1000000, so the width
        // shrinks to 400000 / 1000 = 400 and the crop is 400 x 800, the size the frame takes when
        // fitted inside the view.
        float current_width = viewHeight * actualwidth;
        float current_height = viewWidth * actualHeight;
        // A frame narrower in proportion than the view keeps the view height and narrows the
        // width; a wider one keeps the width and lowers the height.
        if (current_width <= current_height) {
            viewWidth = current_width / actualHeight;
            Log.d("CvFrames", "Actual width in if block => " + viewWidth);
            Log.d("CvFrames", "Actual height in if block => " + viewHeight);
        } else {
            viewHeight = current_height / actualwidth;
            Log.d("CvFrames", "Actual width in else block => " + viewWidth);
            Log.d("CvFrames", "Actual height in else block => " + viewHeight);

        }

        // Center the crop area inside the image view
        float diff_in_width = shareImage_widthSize - viewWidth;
        float diff_in_height = shareImage_heightSize - viewHeight;

        // In the example above, a measured width of 1000 gives startx = (1000 - 400) / 2 = 300 and
        // starty = 0, so the crop spans x 300..700 and y 0..800.
        startx = diff_in_width / 2;
        starty = diff_in_height / 2;


        frameWidth = viewWidth;
        frameHeight = viewHeight;

        Log.d("CvFrames", "X value is+ " + startx + " Y value is+ " + starty);
        // Values are truncated to whole pixels; createBitmap throws if the rectangle runs past the
        // source bitmap.
        return Bitmap.createBitmap(sourceBitmap, (int) startx, (int) starty, (int) frameWidth, (int) frameHeight);

    }

    public Uri getCameraUri() {
        return cameraUri;
    }

    public void showFragment(Fragment fragment) {
        // The animations are enter and exit, then pop-enter and pop-exit; the back stack entry
        // lets onBackPressed pop the fragment before anything else.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        fragmentTransaction.replace(R.id.frame_editor, fragment, "fragment_screen");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // The returned bitmap replaces the frame view's image and the separate photo view is
        // hidden; a new frame choice or a new crop shows the photo view again.
        frameIv.setImageBitmap(bitmap);
        cv_frames_user_iv.setVisibility(View.GONE);


    }

    @Override
    public void onFrameSelected(int index) {
        // With an interstitial loaded, the frame is applied later by FrameAfterAdCallback;
        // otherwise the frame at index is decoded from ImageFileHelper.frameImages and shown now.
        if (AdManager.getInstance().interstitialAd != null){
            new DelayedActionDialog(this, 800L, () -> showFrameInterstitialOnUiThread(index)).show();
        }
        else{
            frameBitmap = BitmapFactory.decodeResource(getResources(), ImageFileHelper.frameImages[index]);
            frameIv.setImageBitmap(frameBitmap);
            frame_recyclerview.setVisibility(View.GONE);

            // Shows the photo view again, since onBitmapReady may have hidden it.
            cv_frames_user_iv.setVisibility(View.VISIBLE);
        }



    }

    public void launchCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no app can take pictures, or the temp file cannot be made, nothing happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the temporary File where the photo should go
            File photoFile;
            try {
                photoFile = createTempCameraFile();
            } catch (IOException e) {
                e.printStackTrace();
                photoFile = null;
            }
            if (photoFile != null) {
                // Get the content URI for the image file
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.pellalix.cv.suit.photoeditor.fileprovider",
                        photoFile);
                // The camera writes to a content URI for the file. Request code 2 routes the
                // result to the camera case of onActivityResult, which reads the file through
                // cameraUri rather than the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, 2);
            }
        }

    }

    public void launchGalleryIntent() {
        // Request code 1 routes the picked image to the gallery case of onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    public void loadBannerAd() {

        AdView adView = new AdView(this);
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
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);

            }

            @Override
            public void onAdImpression() {
                // The impression callback is the only one that does work: it hides frame_ads_tv
                // once the banner is seen.
                frame_ads_tv.setVisibility(View.GONE);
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

        LinearLayout adContainer = findViewById(R.id.ad_view_container);
        adContainer.addView(adView);

        // The size is set before loadAd, which an AdView needs before it can load.
        adView.setAdSize(getAdaptiveBannerSize());
        Bundle extras = new Bundle();
        // These network extras ask for a collapsible banner anchored at the top, with a fresh
        // random id for each request.
        extras.putString("collapsible","top");
        extras.putString("collapsible_request_id", UUID.randomUUID().toString());
        AdRequest adRequest = new AdRequest
                .Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        adView.loadAd(adRequest);
    }

    public String getStoragePermission() {
        // From API 33 (Android 13), reading pictures needs READ_MEDIA_IMAGES instead of the broad
        // storage read permission.
        if (Build.VERSION.SDK_INT >= 33) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
    }

    public void saveImageToStorage() {
        if (finalbitmap == null) {
            frameWorkSpace.setDrawingCacheEnabled(true);
            finalbitmap = Bitmap.createBitmap(frameWorkSpace.getDrawingCache());
            frameWorkSpace.setDrawingCacheEnabled(false);
            if(frameBitmap != null){
                finalbitmap = cropBitmapToFit(finalbitmap, frameBitmap.getWidth(), frameBitmap.getHeight());
            }

        }
        // The name is the app name plus the current time in ms, so saves do not overwrite each
        // other unless made within the same millisecond.
        String fileName = getResources().getString(R.string.app_name) + System.currentTimeMillis() + ".png";
        // The app-specific Pictures folder is used; the leading separator in the child name still
        // places the file inside that folder.
        File path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), File.separator + fileName);
        if (!path.exists()) {
            path.getParentFile().mkdirs();
        }
        // displayName is set to the saved file's path as well.
        String file_path = displayName = path.getAbsolutePath();
        BitmapUtils.saveBitmap(finalbitmap, file_path);
        // Recycled after writing so the next action captures the work space again.
        if(finalbitmap != null) {
            finalbitmap.recycle();
            finalbitmap = null;
        }
        ImageFileHelper.notifyMediaScanner(this);


    }


    @Override
    public void onBackPressed() {
        // Back first pops an effect fragment, then closes the frame grid, and only then leaves the
        // screen.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        if (frame_recyclerview.getVisibility() == View.VISIBLE) {
            frame_recyclerview.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_frames);

        frame_ads_tv = findViewById(R.id.ads_tv);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        halfScreenWidth = displayMetrics.widthPixels / 2;
        halfScreenHeight = displayMetrics.heightPixels / 2;

        loadBannerAd();

        ImageView frame_back_press = findViewById(R.id.back_press);
        frame_back_press.setOnClickListener(v -> onBackClicked(v));
        cv_frames_user_iv = findViewById(R.id.cv_frames_user_iv);
        cv_frames_user_iv.setOnTouchListener(new TouchListener());
        frameIv = findViewById(R.id.cv_frames_suit_iv);

        frameWorkSpace = findViewById(R.id.work_space_container);
        frame_recyclerview = findViewById(R.id.recycler_view_frames);
        // Two-column grid of frameImages, with this activity passed to the adapter as its
        // listener.
        FrameAdapter adapter = new FrameAdapter(this, ImageFileHelper.frameImages, this);
        frame_recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        frame_recyclerview.setAdapter(adapter);
        frame_recyclerview.setItemAnimator(new DefaultItemAnimator());
        frame_recyclerview.addItemDecoration(new SpaceItemDecoration(15, 5, 15, 5));


        frame_button_list = findViewById(R.id.frames_btn_list);
        frame_button_list.setOnClickListener(view -> onListClicked(view));

        frame_button_camera = findViewById(R.id.frames_btn_camera);
        frame_button_camera.setOnClickListener(view -> onCameraClicked(view));

        frame_button_gallery = findViewById(R.id.frames_btn_gallery);
        frame_button_gallery.setOnClickListener(view -> onGalleryClicked(view));

        frame_button_effect = findViewById(R.id.frames_btn_effects);
        frame_button_effect.setOnClickListener(view -> onEffectsClicked(view));

        frame_share_image = findViewById(R.id.frames_share_image);
        frame_share_image.setOnClickListener(view -> onShareClicked(view));

        frame_save_image = findViewById(R.id.frames_save_image);
        frame_save_image.setOnClickListener(view -> onSaveClicked(view));


        // The launch intent has to carry ImageFileHelper.EXTRA_IMAGE_URI. Without extras, the
        // NullPointerException lands in the first catch. The frame is decoded only after the photo
        // loads, so a failed load leaves no photo and no frame.
        try {
            extras = getIntent().getExtras();
            Uri imageUri = Uri.parse(extras.getString(ImageFileHelper.EXTRA_IMAGE_URI));
            Log.i("imageUri if1", imageUri.toString());
            actualImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            cv_frames_user_iv.setImageBitmap(actualImage);
            frameBitmap = BitmapFactory.decodeResource(getResources(), ImageFileHelper.frameImages[4]);
            frameIv.setImageBitmap(frameBitmap);

        } catch (NullPointerException e) {
            Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_LONG).show();
        } catch (RuntimeException e) {
            Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError | Exception e) {
            Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A failed crop goes to its error case; other cancelled or failed results are ignored.
        if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            requestCode = CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
        }
        if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // Gallery (1) and camera (2) results open the crop screen, and the crop result is
            // loaded into the photo view.
            switch (requestCode) {
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                    CropImageView.CropResult result = CropImage.getActivityResult(data);
                    // Any failure while reading the cropped image ends in the same toast as a
                    // missing URI.
                    try {
                        Uri resultUri = result.getUri();
                        if (resultUri != null) {
                            actualImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                            cv_frames_user_iv.setImageBitmap(actualImage);
                            cv_frames_user_iv.setVisibility(View.VISIBLE);
                            // The plain frame is put back in case an effect result from
                            // onBitmapReady had replaced it.
                            frameIv.setImageBitmap(frameBitmap);

                        } else {
                            Toast.makeText(this, getResources().getString(R.string.toast_cannot_retrieve_cropped_image), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getResources().getString(R.string.toast_cannot_retrieve_cropped_image), Toast.LENGTH_LONG).show();
                    }

                    break;
                }
                case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE: {
                    Toast.makeText(this, getResources().getString(R.string.toast_cannot_retrieve_cropped_image), Toast.LENGTH_LONG).show();
                    break;
                }
                case 1: {

                    try {
                        // A null data intent throws here and is only logged by the catch.
                        Uri selectedImage = data.getData();
                        if (selectedImage == null) {
                            Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_LONG).show();
                            return;
                        }
                        CropImage.activity(selectedImage)
                                .setActivityTitle(getResources().getString(R.string.app_title_resize))
                                .setCropMenuCropButtonIcon(R.drawable.ic_cv_done)
                                .setActivityMenuIconColor(getResources().getColor(R.color.white))

                                .start(this);


                    } catch (Exception e) {
                        Log.e("Gallrey Image loading", "Error while creating temp file", e);

                    }

                    break;
                }
                case 2: {
                    try {
                        // The camera wrote to the file behind cameraUri, so that URI is cropped
                        // rather than anything in data.
                        Uri cameraPicUri = getCameraUri();
                        if (cameraPicUri == null) {
                            Toast.makeText(this, getResources().getString(R.string.cv_resource_failed), Toast.LENGTH_LONG).show();
                            return;
                        }
                        CropImage.activity(cameraPicUri)
                                .setActivityTitle(getResources().getString(R.string.app_title_resize))
                                .setCropMenuCropButtonIcon(R.drawable.ic_cv_done)
                                .setActivityMenuIconColor(getResources().getColor(R.color.white))
                                .start(this);
                    } catch (Exception e) {
                        Log.e("Camera loading error", "Error while creating temp file", e);
                    }

                    break;
                }
            }
        }
    }
}
