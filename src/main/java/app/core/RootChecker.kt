/*
 * Reports a device as rooted when a Superuser.apk sits in the system apps, a su binary on PATH
 * returns uid 0 for id, or the build properties look like an emulator. The checks short-circuit in
 * that order, so the command runs only if the file check fails.
 */
package app.core

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Locale

object RootChecker {

    fun isDeviceRooted(): Boolean {
        return hasSuperuserApk() || hasRootShellAccess() || isRunningOnEmulator()
    }

    private fun isRunningOnEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") ||
                "google_sdk" == Build.PRODUCT
    }

    private fun hasSuInPath(): Boolean {
        for (pathDir in System.getenv("PATH").split(":")) {
            if (File(pathDir, "su").exists()) {
                return true
            }
        }
        return false
    }

    private fun hasRootShellAccess(): Boolean {
        // Spawns su only when a file named su exists in some PATH directory.
        if (!hasSuInPath()) {
            return false
        }
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(arrayOf("su", "-c", "id"))
            val inStream = BufferedReader(InputStreamReader(process.inputStream))
            // Any exception, including a null first line or a failed exec, yields false; finally
            // destroys the process either way.
            val output = inStream.readLine().lowercase(Locale.ROOT)
            return output.contains("uid=0")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            process?.destroy()
        }
        return false
    }

    private fun hasSuperuserApk() = File("/system/app/Superuser.apk").exists()
}
