package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * What the barcode scanner needs before it starts: the camera permission.
 */
public final class ScanChecks {
    /**
     * Request code of the camera permission request; the activity's onRequestPermissionsResult
     * starts the scan again with it once the permission is granted.
     */
    public static final int REQUEST_CODE_CAMERA = 0;

    private ScanChecks() {
    }

    /**
     * True when the camera may be used. Otherwise the permission is asked for and false is
     * returned.
     */
    public static boolean canStartScan(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                REQUEST_CODE_CAMERA);
        return false;
    }
}
