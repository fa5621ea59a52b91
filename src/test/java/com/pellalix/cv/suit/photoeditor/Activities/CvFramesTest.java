/*
 * Robolectric tests of the frames screen, opened before each test on a red 200x200 photo with no
 * interstitial held. They cover the default frame, the frame grid, how a held AdManager
 * interstitial delays a frame change and is then replaced, gallery pick and crop, save and share,
 * the two ways of refusing permissions, and one- and two-finger gestures on the photo. Frame
 * checks compare the frame view's bitmap pixel by pixel with the resource at that index of
 * ImageFileHelper.frameImages.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import static com.pellalix.cv.suit.photoeditor.TestSupport.idle;
import static com.pellalix.cv.suit.photoeditor.TestSupport.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;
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
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import ads.AdManager;
import utils.ImageFileHelper;

/** The frames screen opened on a red 200x200 photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CvFramesTest {
    /**
     * The permissions the gallery button asks for; the refusal test answers with one DENIED result
     * per entry, in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
    private CvFrames frames;

    @Before
    public void start() throws Exception {
        // Clears the singleton's ad so only tests that load one see the ad path.
        AdManager.getInstance().interstitialAd = null;
        frames = open();
    }

    /**
     * Static so refusePermissions can build a fresh screen in the middle of a test.
     */
    private static CvFrames open() throws Exception {
        Intent intent = new Intent().putExtra(ImageFileHelper.EXTRA_IMAGE_URI,
                Uri.fromFile(png("photo.png", 200, 200, Color.RED)).toString());
        return Robolectric.buildActivity(CvFrames.class, intent).setup().visible().get();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private boolean framed(int index) {
        return shown(frames.frameIv).sameAs(BitmapFactory.decodeResource(frames.getResources(), ImageFileHelper.frameImages[index]));
    }

    private void pickFrame(int index) {
        frames.frame_button_list.performClick();
        assertEquals(View.VISIBLE, frames.frame_recyclerview.getVisibility());
        // The idle lets the shown grid lay out so the item at that position has a view holder to
        // click.
        idle(100);
        frames.frame_recyclerview.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    @Test
    public void opensThePhotoUnderFrameFive() {
        assertTrue(framed(4));
        assertEquals(Color.RED, shown(frames.cv_frames_user_iv).getPixel(100, 100));
    }

    @Test
    public void gridTapAppliesThatFrameAndClosesTheGrid() {
        pickFrame(1);
        assertTrue(framed(1));
        assertEquals(View.GONE, frames.frame_recyclerview.getVisibility());
    }

    @Test
    public void withAnAdTheFrameWaitsForTheDialogAndTheAdThenTheNextAdLoads() {
        AdManager.getInstance().loadInterstitial(frames);
        InterstitialAd first = AdManager.getInstance().interstitialAd;
        pickFrame(2);
        // With an ad held, picking a frame first shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(799);
        // At 799 ms the default frame 4 is still on, and at 800 ms the picked frame replaces it
        // and the dialog is gone, so the change waits exactly 800 ms.
        assertTrue(framed(4));
        idle(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(framed(2));
        assertEquals(View.GONE, frames.frame_recyclerview.getVisibility());
        assertNotNull(AdManager.getInstance().interstitialAd);
        // Using the ad loads a new one, a different object from the first.
        assertNotSame(first, AdManager.getInstance().interstitialAd);
    }

    @Test
    public void whenTheAdFailsToShowTheFrameAndTheSaveStillGoAhead() {
        AdManager.getInstance().loadInterstitial(frames);
        InterstitialAd first = AdManager.getInstance().interstitialAd;
        first.show(frames); // an ad shows once; the frame's show fails
        pickFrame(2);
        // 810 ms is just past the 800 ms wait, so the frame changes even though the ad could not
        // show.
        idle(810);
        assertTrue(framed(2));
        assertNotSame(first, AdManager.getInstance().interstitialAd);

        // Uses up the replacement ad too, so the save's show also fails, and the file is still
        // written after the same wait.
        AdManager.getInstance().interstitialAd.show(frames);
        frames.frame_save_image.performClick();
        idle(810);
        assertEquals(1, frames.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
    }

    @Test
    public void galleryPhotoIsCroppedAndReplacesThePhotoUnderTheFrame() throws Exception {
        // Granting both permissions up front lets the gallery button go straight to the pick
        // intent.
        shadowOf(frames.getApplication()).grantPermissions(PERMISSIONS);
        frames.frame_button_gallery.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(frames).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(frames).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png("new.png", 100, 100, Color.BLUE))));
        TestSupport.crop(frames);

        assertEquals(Color.BLUE, shown(frames.cv_frames_user_iv).getPixel(10, 10));
        // The new photo replaces only the one under the frame; the frame stays at index 4.
        assertTrue(framed(4));
    }

    @Test
    public void saveWritesThePngOfTheFramesAreaAndScansIt() {
        frames.frame_save_image.performClick();
        // No idle is needed: the file is already in Pictures when the click returns.
        File[] saved = frames.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The name is the app name, then digits, then .png.
        assertTrue(saved[0].getName().matches(frames.getString(R.string.app_name) + "\\d+\\.png"));
        BitmapFactory.Options png = new BitmapFactory.Options();
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath(), png);
        assertEquals("image/png", png.outMimeType);
        // The 300x400 frame fits the view's height, so the area is as tall as the view, 3/4 as wide.
        assertEquals(frames.frameIv.getHeight(), picture.getHeight());
        // 3/4 of the height follows from the 300x400 frame's 3:4 ratio.
        assertEquals(frames.frameIv.getHeight() * 3 / 4, picture.getWidth());
        assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)); // the photo
        // Row 200 is the middle of the 400-tall frame bitmap, so its pixel at x 2 is compared with
        // the saved picture's middle row at x 2.
        assertEquals(shown(frames.frameIv).getPixel(2, 200), picture.getPixel(2, picture.getHeight() / 2)); // the frame
        // The saved path is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
    }

    @Test
    public void shareOffersAFileProviderUriThroughAChooser() throws Exception {
        frames.frame_share_image.performClick();
        idle(150);
        Uri uri = TestSupport.sharedUri(frames);
        try (InputStream in = frames.getContentResolver().openInputStream(uri)) {
            // The shared URI must open through the content resolver and decode to a bitmap.
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        TestSupport.onAndroid10(() -> {
            frames.frame_share_image.performClick();
            idle(150);
        });
        TestSupport.sharedUri(frames);
    }

    /** Refuses the permissions the gallery button asks for, on a fresh frames screen. */
    private void refusePermissions(boolean systemAsksAgain) throws Exception {
        frames = open();
        for (String permission : PERMISSIONS) {
            shadowOf(frames.getPackageManager()).setShouldShowRequestPermissionRationale(permission, systemAsksAgain);
        }
        frames.frame_button_gallery.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(frames).getLastRequestedPermission();
        // The denial is passed to the activity's result callback by hand, using the request code
        // and permissions it recorded.
        frames.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void deniedPermissionToastsAndDeniedForGoodLeadsToSettings() throws Exception {
        refusePermissions(true);
        assertEquals(frames.getString(R.string.cv_permission_denied), ShadowToast.getTextOfLatestToast());

        refusePermissions(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent settings = shadowOf(frames).getNextStartedActivity();
        // Permission-request intents recorded earlier are skipped to reach the Settings intent.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(settings.getAction())) {
            settings = shadowOf(frames).getNextStartedActivity();
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    private void touch(View view, int action, float... xy) {
        // xy holds one x,y pair per finger, so 4 values make 2 pointers, with ids 0 and 1 in that
        // order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        // All coordinates are in the view's own frame, and the event carries every pointer at
        // once, as a multi-touch event does.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerDragsThePhotoAndTwoFingersScaleIt() {
        ImageView photo = frames.cv_frames_user_iv;
        float x = photo.getX(), y = photo.getY();
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 130, 150);
        // A drag of (30, 50) moves the photo by exactly that much.
        assertEquals(x + 30, photo.getX(), 0.01f);
        assertEquals(y + 50, photo.getY(), 0.01f);
        touch(photo, MotionEvent.ACTION_UP, 130, 150);

        // The pointer index goes into the action's index bits, so this marks pointer 1 going down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, secondDown, 100, 100, 140, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 100, 100, 180, 100);
        // The fingers start 40 px apart (100 to 140) and end 80 px apart (100 to 180), so the
        // scale is 80 / 40 = 2.
        assertEquals(2f, photo.getScaleX(), 0.01f);
    }
}
