/*
 * Builds MainActivity through Robolectric's full start-up and makes it visible, so its window's
 * decor view is attached and laid out, then draws that view into an ARGB bitmap, saves it as a PNG
 * and prints the activity's class, title and the file's absolute path.
 */
package com.pellalix.cv.suit.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pellalix.cv.suit.photoeditor.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does and writes a picture of the start screen to
 * target/start-screen.png. Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View decor = activity.getWindow().getDecorView();
        // The decor view has a non-zero size only once visible() has laid it out, and createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + activity.getClass().getName() + " (" + activity.getTitle()
                + "); start screen written to " + out.getAbsolutePath());
    }
}
