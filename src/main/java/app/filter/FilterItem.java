/*
 * Holds one filter's icon resource id, display name, config string, default intensity and order,
 * all fixed at construction and read through getters; FilterFragment reads the name, config and
 * default intensity.
 */
package app.filter;

public class FilterItem {

    private int iconRes;

    private String config;

    private float defaultIntensity;

    private int order;

    private String name;

    public FilterItem(int iconRes, String name, String conf, float defaultIntensity, int order) {
        this.iconRes = iconRes;
        this.config = conf;
        this.defaultIntensity = defaultIntensity;
        this.order = order;
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public float getDefaultIntensity() {
        return defaultIntensity;
    }

    public String getName() {
        return name;
    }

    public String getConfig() {
        return config;
    }

    public int getOrder() {
        return order;
    }
}
