/*
 * Robolectric tests that follow the start screen's editor buttons into the import screen. They
 * cover opening and leaving it, picking from the gallery or the camera, cropping, refused
 * permissions, empty picks and crops, and the interstitial ads around the done button. AsyncTasks
 * run inline and the main looper is idled by hand, so results can be asserted right after each
 * step. Each test starts from a new MainActivity whose ad manager holds an AppLovin interstitial
 * and no AdMob one.
 */
package app.creation;

import static com.pellalix.cv.suit.photoeditor.TestSupport.idle;
import static com.pellalix.cv.suit.photoeditor.TestSupport.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.pellalix.cv.suit.photoeditor.Activities.CvEditorActivity;
import com.pellalix.cv.suit.photoeditor.Activities.MainActivity;
import com.pellalix.cv.suit.photoeditor.R;
import com.pellalix.cv.suit.photoeditor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import ads.AdManager;
import utils.ImageFileHelper;

/** The start screen's editor buttons and the import screen they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportPicFragmentTest {
    /**
     * The storage permission that the tests grant, or refuse.
     */
    private static final String STORAGE = Manifest.permission.READ_MEDIA_IMAGES;
    private MainActivity main;

    @Before
    public void start() {
        // Runs AsyncTask work on the calling thread, so background steps finish before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // AdManager is a singleton that lives across tests, so its interstitials are reset here;
        // otherwise ads from one test would carry into the next.
        AdManager.getInstance().adMobInterstitial = null;
        AdManager.getInstance().appLovinInterstitial = new MaxInterstitialAd("applovin_interstitial");
        // setup takes the activity through create, start and resume, and visible attaches its
        // window so clicks and layout work.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /**
     * Clicks a start-screen button, idles the looper, and returns whatever fragment is then in
     * main_container; the cast fails if it is not the import screen.
     */
    private ImportPicFragment open(int buttonId) {
        main.findViewById(buttonId).performClick();
        idle(500);
        return (ImportPicFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Clicks the gallery button, checks that it started an ACTION_PICK for a result, then answers
     * RESULT_OK with the given intent as the gallery would.
     */
    private void pickFromGallery(ImportPicFragment fragment, Intent result) {
        fragment.requireView().findViewById(R.id.btn_import_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, result);
    }

    /**
     * Returns null when the preview has no drawable; otherwise the drawable must be a
     * BitmapDrawable.
     */
    private static Bitmap preview(ImportPicFragment fragment) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) fragment.requireView().findViewById(R.id.import_pic_iv)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void editorButtonShowsImportScreenAndBackArrowReturns() {
        ImportPicFragment fragment = open(R.id.btn_suit_editor);
        // The fragment records which start button opened it, and done stays disabled until a crop
        // is shown.
        assertEquals(R.id.btn_suit_editor, fragment.selectedButtonId);
        assertFalse(fragment.doneButton.isEnabled());

        fragment.requireView().findViewById(R.id.back_press).performClick();
        idle(500);
        // Back removes the import fragment and leaves the container empty.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.main_container));
    }

    @Test
    public void galleryPhotoIsCroppedPreviewedAndDoneOpensTheEditor() throws Exception {
        // With the permission already granted, the gallery click opens the picker without asking
        // first.
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        ImportPicFragment fragment = open(R.id.btn_suit_editor);
        pickFromGallery(fragment, new Intent().setData(Uri.fromFile(png("photo.png", 200, 200, Color.RED))));
        // Answers the crop request through TestSupport.crop, which should put the cropped photo
        // into the preview.
        TestSupport.crop(main);

        Bitmap shown = preview(fragment);
        assertEquals(160, shown.getWidth()); // the 4:5 crop of a square
        assertEquals(200, shown.getHeight());
        assertTrue(fragment.doneButton.isEnabled());
        // Full alpha is how the enabled done button looks.
        assertEquals(1f, fragment.doneButton.getAlpha(), 0f);

        fragment.doneButton.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CvEditorActivity.class.getName(), next.getComponent().getClassName());
        // The editor is built from the exact intent that done started, so this checks what that
        // intent carries.
        CvEditorActivity editor = Robolectric.buildActivity(CvEditorActivity.class, next).setup().get();
        Bitmap photo = ((BitmapDrawable) editor.userImageView.getDrawable()).getBitmap();
        assertEquals(160, photo.getWidth());
        // The pixel at the centre of the 160x200 crop is still the source photo's red.
        assertEquals(Color.RED, photo.getPixel(80, 100));
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProviderToTheCropper() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(STORAGE, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the camera intent has somewhere to go;
        // the package and class names are arbitrary.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Opened from btn_frames, so done should lead to CvFrames rather than the editor.
        ImportPicFragment fragment = open(R.id.btn_frames);

        fragment.requireView().findViewById(R.id.btn_import_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri in EXTRA_OUTPUT belongs to the app's FileProvider authority.
        assertEquals("com.pellalix.cv.suit.photoeditor.fileprovider", output.getAuthority());
        // The camera writes its photo into the file behind that uri.
        File taken = png("taken.png", 100, 100, Color.BLUE);
        // Plays the camera's part by copying PNG bytes into the file at the path the fragment kept
        // for its camera uri.
        try (FileOutputStream out = new FileOutputStream(fragment.cameraUri.getPath())) {
            java.nio.file.Files.copy(taken.toPath(), out);
        }
        // A camera result carries no data intent, so the fragment has to read the photo from its
        // own uri.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        TestSupport.crop(main);

        // A blue pixel shows that the captured file, and no other, reached the preview.
        assertEquals(Color.BLUE, preview(fragment).getPixel(10, 10));
        fragment.doneButton.performClick();
        assertEquals("com.pellalix.cv.suit.photoeditor.Activities.CvFrames",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Refuses the storage permission the gallery button asks for, on a fresh start screen. */
    private void refuseGalleryPermission(boolean systemAsksAgain) {
        // Each call replaces main with a new activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // true means the platform may still ask for the permission again; false is how it reports
        // that the user refused it for good.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, systemAsksAgain);
        open(R.id.btn_cv_photo_editor).requireView().findViewById(R.id.btn_import_gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Delivers the refusal straight to the activity's callback with the request code the
        // fragment used.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void deniedPermissionToastsAndDeniedForGoodLeadsToSettings() {
        refuseGalleryPermission(true);
        // A refusal that can still be asked again only shows a toast, without a dialog.
        assertEquals(main.getString(R.string.cv_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        refuseGalleryPermission(false);
        // After a refusal for good, a dialog appears whose positive button leads to settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Permission requests are recorded as started activities too, so they are skipped until
        // the settings intent turns up.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(settings.getAction())) {
            settings = shadowOf(main).getNextStartedActivity(); // the system's permission screens
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: uri points settings at this app's details page.
        assertEquals("package:" + main.getPackageName(), settings.getData().toString());
    }

    @Test
    public void pickWithoutDataAndCropWithoutUriToastAndShowNothing() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        ImportPicFragment fragment = open(R.id.btn_suit_editor);
        String failed = main.getString(R.string.txt_error_failed_to_load);

        // A pick result with no data uri must show the failure toast and start no cropper.
        pickFromGallery(fragment, new Intent());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Clears the toast so the next check cannot pass on the earlier one.
        ShadowToast.reset();
        pickFromGallery(fragment, new Intent().setData(Uri.fromFile(png("photo.png", 50, 50, Color.RED))));
        ShadowActivity.IntentForResult cropRequest = shadowOf(main).getNextStartedActivityForResult();
        // The cropper answers OK with an empty intent, which carries no result uri.
        shadowOf(main).receiveResult(cropRequest.intent, Activity.RESULT_OK, new Intent());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // Nothing is previewed and done stays disabled.
        assertNull(preview(fragment));
        assertFalse(fragment.doneButton.isEnabled());
    }

    @Test
    public void doneLoadsTheInterstitialsAndTheNextCropShowsAppLovinFirst() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        AdManager ads = AdManager.getInstance();
        ImportPicFragment fragment = open(R.id.btn_suit_editor);
        Intent photo = new Intent().setData(Uri.fromFile(png("photo.png", 50, 50, Color.RED)));
        pickFromGallery(fragment, photo);
        TestSupport.crop(main);
        assertNull(ShadowDialog.getLatestDialog()); // no ad is held yet
        // Pressing done loads the interstitials, as the test name says; they are shown on later
        // crops.
        fragment.doneButton.performClick();
        idle(300);

        pickFromGallery(fragment, photo);
        TestSupport.crop(main);
        // After the second crop a dialog is up; idling 1000 lets it close and the AppLovin ad
        // show.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ads.appLovinInterstitial.isReady()); // shown
        // An AdMob interstitial is now held, ready for the next crop.
        assertTrue(ads.adMobInterstitial != null);

        pickFromGallery(fragment, photo);
        TestSupport.crop(main);
        idle(1000);
        // The third crop shows the AdMob ad, because AppLovin's was already used.
        assertNull(ads.adMobInterstitial); // shown, then cleared on dismissal
    }
}
