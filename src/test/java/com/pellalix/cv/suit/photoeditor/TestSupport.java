package com.pellalix.cv.suit.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Map;

/** What the app's tests share: pictures on disk, time passing, and the cropper's round trip. */
public final class TestSupport {

    /** Robolectric's MediaStore hands back a blank bitmap; this decodes the uri as Android does (robolectric.properties). */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMediaDecoding {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // An undecodable stream throws IOException here, so this never returns null; a missing
            // file throws from openInputStream.
            try (InputStream in = resolver.openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Cannot decode " + uri);
                }
                return bitmap;
            }
        }
    }

    /**
     * The app of every test (robolectric.properties). Each test has its own folders, but
     * FileProvider keeps the folders it saw first in a static cache: it is emptied for each test.
     */
    public static class TestApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        }
    }

    public static Bitmap solid(int width, int height, int color) {
        // ARGB_8888 keeps the alpha channel that tests read back.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static File png(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = solid(width, height, color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality, so colours read back exactly; a file of the
            // same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static void idle(long millis) {
        // Advances the main looper's clock, running tasks due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the action as on Android 10, where a raw file uri in an intent throws. */
    public static void onAndroid10(Runnable action) {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            action.run();
        } finally {
            // Restored even when the action throws, so later tests see the real level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * The picture that the chooser the activity started last shares, checked to be a read-granted
     * content uri of the app's FileProvider.
     */
    public static Uri sharedUri(Activity activity) {
        // Takes the activity off the started queue; a second call sees the next one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without the read grant the receiving app couldn't open the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pellalix.cv.suit.photoeditor.fileprovider",
                uri.getScheme() + "://" + uri.getAuthority());
        return uri;
    }

    /**
     * Runs the cropper that the activity (or one of its fragments) started last, and hands its
     * result back as Android would.
     */
    public static void crop(Activity caller) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // setup() runs the cropper's onCreate, which sets its result and finishes.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        // Hands back the cropper's code and intent as the result of that request.
        shadowOf(caller).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Lets work posted while handling the result run.
        idle(10);
    }
}
