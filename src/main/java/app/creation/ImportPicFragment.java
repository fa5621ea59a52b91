/*
 * Lets the user bring in a photo from the gallery or camera, crop it to a 4:5 frame, preview it
 * and pass it to one of three editor screens. Gallery and camera clicks request permissions
 * through the two permission listeners. The picker result arrives in galleryLauncher and the
 * camera result in onActivityResult under code 1, and both start the crop with this fragment as
 * target. The crop result is kept in cropResult, decoded off the main thread for the preview, and
 * may trigger an interstitial ad; Done forwards the cropped URI and then preloads an AdMob
 * interstitial, while a collapsible banner is loaded when the view is built.
 */
package app.creation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.pellalix.cv.suit.photoeditor.Activities.CvEditorActivity;
import com.pellalix.cv.suit.photoeditor.Activities.CvFrames;
import com.pellalix.cv.suit.photoeditor.Activities.CvPassportSizePhoto;
import com.pellalix.cv.suit.photoeditor.R;
import com.safedk.android.utils.Logger;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import base.BaseFragment;

import ads.AdManager;

import dialogs.DelayedActionDialog;

import utils.BitmapDecoder;
import utils.ImageFileHelper;

public class ImportPicFragment extends BaseFragment {

    private ImageView previewImage;
    /**
     * The file: URI of the latest camera temp file, set by createCameraFile and read when the
     * camera returns under request code 1.
     */
    public Uri cameraUri;
    public Button doneButton;
    /**
     * The last crop result; onDoneClicked reads its URI, so it has to be set before Done is used.
     */
    public CropImage.ActivityResult cropResult;
    /**
     * Half the screen size in pixels, e.g. 1080x2340 gives 540x1170; these are passed to the
     * decoder as the preview's target size.
     */
    public int halfWidth;
    public int halfHeight;
    /**
     * Decides which editor Done opens; it stays 0 when the fragment has no arguments, which routes
     * to CvFrames.
     */
    public int selectedButtonId;

    /**
     * Decodes the cropped image file at a reduced size off the main thread and puts it in the
     * preview.
     */
    private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            String imagePath = params[0];
            return BitmapDecoder.decodeSampled(imagePath, halfWidth, halfHeight);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            previewImage.setImageBitmap(bitmap);
            // Done becomes enabled and fully opaque once a preview bitmap is shown.
            doneButton.setEnabled(true);
            doneButton.setAlpha(1f);
        }
    }

    /**
     * Held so that a newer crop can cancel the running decode; a cancelled AsyncTask skips
     * onPostExecute, so a stale bitmap never replaces the newer preview.
     */
    public BitmapLoadTask bitmapTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Falls back to the CV photo editor button when the key is missing from the arguments.
            selectedButtonId = getArguments().getInt(ImageFileHelper.EXTRA_SELECTED_BUTTON, R.id.btn_cv_photo_editor);
        }
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        halfWidth = displayMetrics.widthPixels / 2;
        halfHeight = displayMetrics.heightPixels / 2;
        final View rootView = inflater.inflate(R.layout.fragment_import_pic, container, false);
        // Bound before loadBannerAd, because the ad's impression callback hides this text.
        adsText= rootView.findViewById(R.id.ads_tv);
        loadBannerAd(rootView);
        previewImage = rootView.findViewById(R.id.import_pic_iv);
        rootView.findViewById(R.id.back_press).setOnClickListener(this::onBackClicked);
        rootView.findViewById(R.id.btn_import_gallery).setOnClickListener(this::onGalleryClicked);
        rootView.findViewById(R.id.btn_import_camera).setOnClickListener(this::onCameraClicked);
        doneButton = rootView.findViewById(R.id.btn_import_done);
        doneButton.setOnClickListener(this::onDoneClicked);
        return rootView;
    }
    public TextView adsText;
    /**
     * Builds a banner sized to the screen width, adds it to the container and requests a
     * collapsible ad.
     */
    public void loadBannerAd(View view) {
        final AdView adView = new AdView(requireActivity());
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
                // The placeholder text is hidden only once an impression is recorded, not on load.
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
        ((LinearLayout) view.findViewById(R.id.ad_view_container)).addView(adView);

        adView.setAdSize(getAdSize());

        Bundle extras = new Bundle();
        // These network extras ask AdMob for a banner that collapses from the top; each load uses
        // a new random request id.
        extras.putString("collapsible", "top");
        extras.putString("collapsible_request_id", UUID.randomUUID().toString());

        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive size, e.g. 1080 px at density
     * 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int)(widthPixels / density);

        // Get adaptive ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), adWidth);
    }
    void showPermissionRationale() {
        showPermissionDialog();
    }

    /**
     * The positive button opens the app's settings page so the user can grant permissions there;
     * Cancel just closes the dialog.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.message_permissions);
        builder.setPositiveButton(R.string.ok, this::onPermissionDialogOk);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void onPermissionDialogOk(DialogInterface dialog, int i) {
        openAppSettings(getActivity());
    }

    File createCameraFile() throws IOException {

        // Java gives the temp file a random middle part and places it in the app's external files
        // directory; if that directory is unavailable and null is passed, Java falls back to its
        // default temp directory.
        File image = File.createTempFile("temp_cam_image", ".png", getActivity().getExternalFilesDir(null));
        cameraUri = Uri.fromFile(image);
        return image;
    }

    private void showAppLovinAd() {
        AdManager.getInstance().appLovinInterstitial.showAd();
        AdManager.getInstance().appLovinInterstitial.setListener(new MaxAdLogListener());
    }
    private void showAppLovinAdOnUiThread() {
            requireActivity().runOnUiThread(this::showAppLovinAd);
    }
    private void showAdmobInterstitial() {
        AdManager.getInstance().adMobInterstitial.show(requireActivity());
        AdManager.getInstance().adMobInterstitial.setFullScreenContentCallback(new InterstitialCallback());
    }
    private void showAdmobInterstitialOnUiThread() {
        requireActivity().runOnUiThread(this::showAdmobInterstitial);
    }
    /**
     * Loads a new AdMob interstitial only when none is held; InterstitialCallback clears the
     * reference after a show or a failed show, which allows loading here again.
     */
    private void loadAdmobInterstitial() {
        if (AdManager.getInstance().adMobInterstitial==null){
            AdManager.getInstance().loadAdMobInterstitial(requireActivity());
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Fragment1out", "" + data);
        // A failed crop goes to the crop error case; any other result code than RESULT_OK
        // returns before the switch.
        if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            requestCode = CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
        } else if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 1: camera capture, then the crop's result or its error
        switch (requestCode) {
            case 1:
                // Crops the captured photo at a 4:5 aspect ratio, with the initial window covering
                // the whole image; the crop returns to this fragment under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(cameraUri).setActivityTitle(getResources().getString(R.string.app_title_face_selection))
                        .setCropMenuCropButtonIcon(R.drawable.ic_cv_thumb_up).setInitialCropWindowPaddingRatio(0.0f).setAspectRatio(4, 5).start(requireActivity(), this);
                return;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                cropResult = CropImage.getActivityResult(data);
                try {
                    Uri croppedUri = cropResult.getUri();
                    if (croppedUri == null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_failed_to_load), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (bitmapTask != null) {
                        bitmapTask.cancel(true);
                    }
                    bitmapTask = new BitmapLoadTask();
                    bitmapTask.execute(croppedUri.getPath());
                    // Once the preview decode has started, an AppLovin interstitial is preferred
                    // when ready, otherwise a loaded AdMob one; each goes through an 800 ms
                    // DelayedActionDialog and runs on the UI thread, and with neither available no
                    // ad is shown.
                    if (AdManager.getInstance().appLovinInterstitial.isReady()) {
                        new DelayedActionDialog(requireActivity(),800L,this::showAppLovinAdOnUiThread).show();
                    }else if (AdManager.getInstance().adMobInterstitial!=null){
                        new DelayedActionDialog(requireActivity(), 800L, this::showAdmobInterstitialOnUiThread).show();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE:
                Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_failed_to_load), Toast.LENGTH_LONG).show();
        }
    }
    public String getStoragePermission() {
        // From API 33, image reads need READ_MEDIA_IMAGES instead of the broad storage read
        // permission.
        if (Build.VERSION.SDK_INT>=33){
            return android.Manifest.permission.READ_MEDIA_IMAGES;
        }else {
            return android.Manifest.permission.READ_EXTERNAL_STORAGE;
        }
    }
    private void onGalleryClicked(View v) {
        requestAppPermissions(new String[]{getStoragePermission()}, new GalleryPermissionListener(this));
    }

    private void onCameraClicked(View v) {
        // The camera path asks for storage and CAMERA together in one request.
        requestAppPermissions(new String[]{getStoragePermission(), android.Manifest.permission.CAMERA}, new CameraPermissionListener(this));
    }

    private void onDoneClicked(View v) {
        // Each branch sends the cropped URI as a string under the same extra key; only the target
        // screen differs.
        if (selectedButtonId == R.id.btn_cv_photo_editor) {
            Intent intent = new Intent(getActivity(), CvPassportSizePhoto.class);
            intent.putExtra(ImageFileHelper.EXTRA_IMAGE_URI, cropResult.getUri().toString());
            startFragmentActivity(this, intent);
        } else if (selectedButtonId == R.id.btn_suit_editor) {
            Intent intent = new Intent(getActivity(), CvEditorActivity.class);
            intent.putExtra(ImageFileHelper.EXTRA_IMAGE_URI, cropResult.getUri().toString());
            startFragmentActivity(this, intent);
        } else {
            Intent intent = new Intent(getActivity(), CvFrames.class);
            intent.putExtra(ImageFileHelper.EXTRA_IMAGE_URI, cropResult.getUri().toString());
            startFragmentActivity(this, intent);
        }

        // The AdMob preload runs 300 ms later on the main thread, after the editor screen has been
        // started.
        new Handler(Looper.getMainLooper()).postDelayed(this::loadAdmobInterstitial, 300);
    }

    private void onBackClicked(View v) {
        requireActivity().onBackPressed();
    }
    /**
     * Registered as a field initializer, since registerForActivityResult must be called before the
     * fragment is created; the picked image's URI goes to the same 4:5 crop as the camera path.
     */
    ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            handleResult(result);
        }

        public void handleResult(ActivityResult result) {
            // Cancelled or failed picks are ignored without a message.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                try {
                    Uri imageFileUri = data.getData();
                    if (imageFileUri == null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_failed_to_load), Toast.LENGTH_LONG).show();
                        return;
                    }
                    CropImage.activity(imageFileUri).setActivityTitle(getResources().getString(R.string.app_title_face_selection))
                            .setCropMenuCropButtonIcon(R.drawable.ic_cv_thumb_up).setInitialCropWindowPaddingRatio(0.0f).setAspectRatio(4, 5).start(requireActivity(), ImportPicFragment.this);
                } catch (Exception e) {
                    // Any exception from reading the result or starting the crop is logged and the
                    // pick is dropped.
                    Log.e("Gallrey Image loading", "Error while creating temp file", e);
                }
            }
        }
    });

    /**
     * Logs a fixed line, then starts the activity from the fragment; a null intent is skipped.
     */
    public static void startFragmentActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null){
            return;
        }
        fragment.startActivity(intent);
    }
}
