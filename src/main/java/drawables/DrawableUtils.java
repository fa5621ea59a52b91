package drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
    private static final int TILE = 16;

    /**
     * A grey and white checkerboard, shown through the erased (transparent) pixels: a 2x2-tile
     * bitmap repeated in both directions.
     */
    public static Drawable createBackground() {
        // Four TILE-sized squares in a 2x2 grid: with TILE 16 the bitmap is 32x32 px.
        Bitmap tiles = Bitmap.createBitmap(2 * TILE, 2 * TILE, Bitmap.Config.ARGB_8888);
        tiles.eraseColor(Color.WHITE);
        for (int y = 0; y < 2 * TILE; y++) {
            for (int x = 0; x < 2 * TILE; x++) {
                // The top-left and bottom-right tiles are grey.
                if ((x < TILE) == (y < TILE)) {
                    tiles.setPixel(x, y, Color.LTGRAY);
                }
            }
        }
        // The drawable's density comes from the system resources rather than from any one
        // activity.
        BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), tiles);
        // REPEAT on both axes fills any bounds with the 32x32 pattern instead of stretching it.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }
}
