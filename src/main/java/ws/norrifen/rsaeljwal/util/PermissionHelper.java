package ws.norrifen.rsaeljwal.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests a set of runtime permissions for an activity; the answer arrives in the
 * activity's onRequestPermissionsResult with the request code given here.
 */
public class PermissionHelper {

	private Activity mActivity;
	private String[] mPermissions;
	private int mRequestCode;

	public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
		mActivity = activity;
		mPermissions = permissions;
		mRequestCode = requestCode;
	}

	/** True when every permission is already granted. */
	public boolean checkPermission() {
		for (String permission : mPermissions) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public void requestPermission() {
		ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
	}
}
