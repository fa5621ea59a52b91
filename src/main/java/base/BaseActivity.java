package base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the app's screens: asks for permissions and opens the app's settings page.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Differs from BaseFragment's 101.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Only one listener is kept. A second request made before the first is answered replaces it.
     */
    private PermissionListener permissionListener;

    /**
     * Tells the listener at once when every permission is held; otherwise asks for them and tells
     * it the outcome in onRequestPermissionsResult.
     */
    public void checkPermissions(String[] permissions, PermissionListener listener) {
        if (allGranted(this, permissions)) {
            listener.onPermissionGranted();
            return;
        }
        // The listener is stored only when the system has to ask; the already-granted path never
        // keeps it.
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results of requests not made through checkPermissions, or arriving when no listener is
        // stored, are passed on only to super.
        if (requestCode == PERMISSION_REQUEST_CODE && permissionListener != null) {
            dispatchResult(this, permissions, grantResults, permissionListener);
        }
    }

    /**
     * An empty array counts as all granted.
     */
    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A refusal the system would ask about again is a denial; one it won't ask about again (no
     * rationale to show) is final and leads to the settings page.
     */
    static void dispatchResult(Activity activity, String[] permissions, int[] grantResults, PermissionListener listener) {
        // An empty result, which the system gives for an interrupted request, is neither granted
        // nor final, so it is reported as a denial.
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // The first permission refused without a rationale to show ends the check; the
                // permissions after it are not looked at.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    listener.onPermissionRationale();
                    return;
                }
            }
        }
        if (granted) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }

    /**
     * Opens the system settings page of this app.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Needed when the context is not an Activity, since starting an activity from elsewhere
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
