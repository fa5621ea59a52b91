package base;

/**
 * Outcome of a permission request made through BaseActivity or BaseFragment.
 */
public interface PermissionListener {
    /** Every permission asked for is granted. */
    void onPermissionGranted();

    /** A permission was refused, and the system will still ask again. */
    void onPermissionDenied();

    /** A permission was refused for good: only the app's settings page can grant it now. */
    void onPermissionRationale();
}
