package app.filter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wysaid.view.ImageGLSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the filter list shipped in assets/filters.json and hands a filter's config and intensity
 * to a renderer view.
 */
public class EffectController {

    /**
     * The asset holding the filter list (name, config, intensity and icon per entry). Tests point
     * it at another name.
     */
    static String filtersAsset = "filters.json";

    public interface OnFilterApplyListener {
        void onFilterApplied();
    }

    public interface OnIntensityApplyListener {
        void onIntensityApplied();
    }

    private final Context context;
    /**
     * Empty until loadFilters succeeds.
     */
    private List<FilterItem> filterItems = new ArrayList<>();

    public EffectController(Context context) {
        this.context = context;
    }

    /**
     * Reads the filter list. A missing file, broken JSON, a missing field or an unknown icon
     * throws, and the list stays as it was.
     */
    public void loadFilters() throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(filtersAsset)) {
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the asset.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        // The asset is decoded as UTF-8, and its top level must be a JSON array.
        JSONArray entries = new JSONArray(bytes.toString("UTF-8"));
        List<FilterItem> items = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String icon = entry.getString("icon");
            // getIdentifier returns 0 for a name with no drawable. That is thrown as a
            // JSONException, which fails the whole load.
            int iconRes = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            if (iconRes == 0) throw new JSONException("unknown icon " + icon);
            // Intensity is narrowed from double to float. The last argument is the entry's index
            // in the file, so the third entry gets 2.
            items.add(new FilterItem(iconRes, entry.getString("name"), entry.getString("config"),
                    (float) entry.getDouble("intensity"), i));
        }
        // The list is replaced only after every entry has parsed, so a throw midway leaves the old
        // list in place.
        filterItems = items;
    }

    public List<FilterItem> getFilterItems() {
        return filterItems;
    }

    /** Sets the item's config and default intensity on the view, then calls the listener. */
    public void applyFilterAt(ImageGLSurfaceView view, int position, OnFilterApplyListener listener) {
        // Position must be within the loaded list, or get throws.
        FilterItem item = filterItems.get(position);
        view.setFilterWithConfig(item.getConfig());
        // Set after the config, so the new filter starts at its own default and not at the
        // previous slider value.
        view.setFilterIntensity(item.getDefaultIntensity());
        listener.onFilterApplied();
    }

    /**
     * Changes only the intensity; the current filter config stays on the view.
     */
    public void applyIntensityValue(ImageGLSurfaceView view, float intensity, OnIntensityApplyListener listener) {
        view.setFilterIntensity(intensity);
        listener.onIntensityApplied();
    }
}
