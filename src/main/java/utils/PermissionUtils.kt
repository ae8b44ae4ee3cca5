package utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat
import de.bitiba.R

/**
 * Helpers for the answer to a runtime permission request.
 */
object PermissionUtils {

    /**
     * True only when something was asked and every permission was granted; an empty result (the
     * request was cancelled) counts as not granted.
     */
    @JvmStatic
    fun areAllGranted(grantResults: IntArray): Boolean {
        return grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Tells the user that the feature needs the denied permissions. When one of them was denied for
     * good ("don't ask again"), the app's system settings are opened, the only place left to grant
     * it.
     */
    @JvmStatic
    fun handleDeniedPermissions(activity: Activity, permissions: Array<String>, grantResults: IntArray) {
        val denied = permissions.filterIndexed { index, _ ->
            index < grantResults.size && grantResults[index] != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            return
        }
        Toast.makeText(activity, R.string.permission_denied_message, Toast.LENGTH_LONG).show()
        val deniedForGood = denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        if (deniedForGood) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.packageName, null))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }
}
