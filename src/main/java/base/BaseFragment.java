/*
 * Permission requests for fragments, reusing BaseActivity's granted check and result dispatch so
 * listeners get the same three outcomes.
 */
package base;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: asks for permissions the way BaseActivity does.
 */
public class BaseFragment extends Fragment {
    private static final int PERMISSION_REQUEST_CODE = 101;
    private PermissionListener permissionListener;

    public void requestAppPermissions(String[] permissions, PermissionListener listener) {
        if (BaseActivity.allGranted(requireContext(), permissions)) {
            listener.onPermissionGranted();
            return;
        }
        // Held until the result arrives; a later request replaces it, so only the latest listener
        // hears back.
        permissionListener = listener;
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && permissionListener != null) {
            // The rationale check needs the hosting activity, and requireActivity throws if the
            // fragment is no longer attached.
            BaseActivity.dispatchResult(requireActivity(), permissions, grantResults, permissionListener);
        }
    }

    public void openAppSettings(Context context) {
        BaseActivity.openAppSettings(context);
    }
}
