package app.callback;

import android.graphics.Bitmap;

/**
 * FilterFragment hands the filtered picture here when Done is pressed.
 */
public interface FilterSaveCallback {
    void onFilterSaved(Bitmap bitmap);
}
