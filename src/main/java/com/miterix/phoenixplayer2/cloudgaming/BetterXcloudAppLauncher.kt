/*
 * Starts the built-in cloud gaming screen and also offers helpers for an external app with a fixed
 * package: checking its installed version, launching it, and installing an APK shipped in the
 * assets. The install path runs in order: extract the asset to the cache, validate it against the
 * expected package, version code and version name, check the permission to install unknown apps,
 * then hand the file to the system installer. Whenever a step cannot go on, the user is sent to
 * the releases page or to the permission settings.
 */
package com.miterix.phoenixplayer2.cloudgaming

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.components.CloudGamingActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object BetterXcloudAppLauncher {
    const val PACKAGE_NAME = "com.redphx.betterxc"

    private const val TAG = "BetterXcloudLauncher"
    private const val MAIN_ACTIVITY = "com.redphx.betterxc.activity.MainActivity"
    private const val GITHUB_RELEASES_URL = "https://github.com/redphx/better-xcloud-android/releases"

    private const val BUNDLED_APK_ASSET = "cloudgaming/better-xcloud-official.apk"
    private const val EXPECTED_VERSION_CODE = 39
    private const val EXPECTED_VERSION_NAME = "0.24.2"

    /**
     * Always opens CloudGamingActivity and then calls onFinished, whatever the state of the
     * external app.
     */
    fun handleCloudGamingRequest(activity: Activity, onFinished: () -> Unit) {
        CloudGamingActivity.start(activity)
        onFinished()
    }

    /**
     * Any exception, including a missing package, reads as not installed.
     */
    fun isInstalled(context: Context): Boolean {
        return try {
            val info = context.packageManager.getPackageInfo(PACKAGE_NAME, 0)
            // An older build fails this check and a newer one passes, so version code 38 gives
            // false while 39 or 40 gives true.
            info.longVersionCode >= EXPECTED_VERSION_CODE
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Returns true only if startActivity did not throw; on failure it shows a toast and returns
     * false.
     */
    fun launchInstalledApp(context: Context): Boolean {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(PACKAGE_NAME)
            ?: Intent(Intent.ACTION_MAIN).apply {
                component = ComponentName(PACKAGE_NAME, MAIN_ACTIVITY)
                addCategory(Intent.CATEGORY_LAUNCHER)
            }

        return try {
            // NEW_TASK is needed because the context may not be an Activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launchIntent)
            Log.i(TAG, "Launched official Better xCloud app")
            true
        } catch (t: Throwable) {
            Log.e(TAG, "Cannot launch Better xCloud", t)
            Toast.makeText(context, R.string.better_xcloud_launch_failed, Toast.LENGTH_LONG).show()
            false
        }
    }

    /**
     * The positive button starts the bundled install, and the neutral button opens the releases
     * page. Only the negative button falls back to the built-in screen and calls onFinished.
     * Cancelling does nothing.
     */
    private fun showInstallDialog(activity: Activity, onFinished: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.better_xcloud_install_title)
            .setMessage(R.string.better_xcloud_install_message)
            .setCancelable(true)
            .setPositiveButton(R.string.better_xcloud_install_action) { _, _ ->
                installBundledApk(activity)
            }
            .setNeutralButton(R.string.better_xcloud_open_github) { _, _ ->
                openUrl(activity, GITHUB_RELEASES_URL)
            }
            .setNegativeButton(R.string.better_xcloud_use_builtin) { _, _ ->
                CloudGamingActivity.start(activity)
                onFinished()
            }
            .setOnCancelListener { }
            .show()
    }

    private fun installBundledApk(activity: Activity) {
        Toast.makeText(activity, R.string.better_xcloud_install_preparing, Toast.LENGTH_SHORT).show()

        // Runs on the main thread so the toasts and activity starts are legal there; only the file
        // copy moves to the IO dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            val apkFile = withContext(Dispatchers.IO) {
                // A missing or unreadable asset becomes null here instead of an exception.
                runCatching { extractBundledApk(activity) }
                    .onFailure { Log.e(TAG, "Cannot extract bundled Better xCloud APK", it) }
                    .getOrNull()
            }

            if (apkFile == null) {
                Toast.makeText(activity, R.string.better_xcloud_install_missing_asset, Toast.LENGTH_LONG).show()
                openUrl(activity, GITHUB_RELEASES_URL)
                return@launch
            }

            if (!validateBundledApk(activity, apkFile)) {
                Toast.makeText(activity, R.string.better_xcloud_install_missing_asset, Toast.LENGTH_LONG).show()
                openUrl(activity, GITHUB_RELEASES_URL)
                return@launch
            }

            // Without this permission the settings screen opens and the flow stops, so the user
            // has to start the install again after granting it.
            if (!activity.packageManager.canRequestPackageInstalls()) {
                openUnknownSourcesSettings(activity)
                Toast.makeText(activity, R.string.better_xcloud_install_permission_needed, Toast.LENGTH_LONG).show()
                return@launch
            }

            promptInstall(activity, apkFile)
        }
    }

    private fun extractBundledApk(context: Context): File {
        // The file has a fixed name in the cache directory, so each extraction overwrites the
        // previous copy.
        val output = File(context.cacheDir, "better-xcloud-official.apk")
        context.assets.open(BUNDLED_APK_ASSET).use { input ->
            output.outputStream().use { stream -> input.copyTo(stream) }
        }
        Log.i(TAG, "Extracted bundled Better xCloud APK (${output.length()} bytes)")
        return output
    }

    /**
     * Reads the archive's package metadata without installing it; an archive that cannot be parsed
     * yields null and counts as invalid.
     */
    private fun validateBundledApk(context: Context, apkFile: File): Boolean {
        val info = context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
        if (info == null) {
            Log.e(TAG, "Bundled Better xCloud APK is unreadable")
            return false
        }

        val versionCode = info.longVersionCode

        // All three must match exactly. Version code 40 fails here even though isInstalled would
        // accept it.
        val valid = info.packageName == PACKAGE_NAME &&
            versionCode == EXPECTED_VERSION_CODE.toLong() &&
            info.versionName == EXPECTED_VERSION_NAME
        if (!valid) {
            Log.e(TAG, "Unexpected Better xCloud APK: ${info.packageName} ${info.versionName} ($versionCode)")
        }
        return valid
    }

    private fun promptInstall(activity: Activity, apkFile: File) {
        runCatching {
            // The authority must match a FileProvider declared by this app, or getUriForFile
            // throws and the failure branch reports it.
            val apkUri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                apkFile,
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // Lets the installer read the content URI, which it cannot open otherwise.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
            Toast.makeText(activity, R.string.better_xcloud_install_prompt, Toast.LENGTH_LONG).show()
        }.onFailure { t ->
            Log.e(TAG, "Install intent failed", t)
            // A null exception message is formatted as an empty string.
            Toast.makeText(
                activity,
                activity.getString(R.string.better_xcloud_install_error, t.message ?: ""),
                Toast.LENGTH_LONG,
            ).show()
        }
    }

    /**
     * If no activity handles the settings action, the releases page opens instead.
     */
    private fun openUnknownSourcesSettings(activity: Activity) {
        runCatching {
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
            )
        }.onFailure { openUrl(activity, GITHUB_RELEASES_URL) }
    }

    private fun openUrl(context: Context, url: String) {
        runCatching {
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }.onFailure {
            // If nothing can open the URL, the address is shown in a toast so the user can still
            // find it.
            Toast.makeText(context, url, Toast.LENGTH_LONG).show()
        }
    }
}
