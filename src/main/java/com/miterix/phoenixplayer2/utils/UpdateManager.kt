/*
 * Checks a Firestore document for a newer build, offers it in a dialog, then downloads, verifies
 * and hands the APK to the system installer. checkForUpdate reads the "latest" document of
 * "app_updates" and compares its versionCode with the installed one. It calls showUpdateDialog
 * only when the remote code is greater, and that dialog's button starts downloadAndInstallApk.
 * That method runs downloadApk and isSignedLikeInstalledApp on the IO dispatcher, then installApk
 * on the main thread. The silent flag only decides whether "up to date", missing-document and
 * failure results are shown to the user; the object itself holds nothing but constants.
 */
package com.miterix.phoenixplayer2.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object UpdateManager {
    private const val TAG = "UpdateManager"
    private const val COLLECTION = "app_updates"
    private const val DOCUMENT = "latest"
    /**
     * Each download writes over this same file name, so repeated updates reuse one file instead of
     * piling up copies.
     */
    private const val APK_FILENAME = "FbStream-update.apk"

    fun checkForUpdate(activity: Activity, silent: Boolean = true) {
        val db = Firebase.firestore
        val currentVersionCode = getCurrentVersionCode(activity)

        db.collection(COLLECTION)
            .document(DOCUMENT)
            .get()
            .addOnSuccessListener { doc ->
                if (!doc.exists()) {
                    Log.d(TAG, "Aucun document de mise à jour trouvé.")
                    if (!silent) showNoUpdateDialog(activity)
                    return@addOnSuccessListener
                }

                // Missing fields fall back to defaults: a versionCode of 0 is never newer than an
                // installed code of 0 or more, and an empty downloadUrl is rejected later in
                // downloadAndInstallApk.
                val remoteVersionCode = doc.getLong("versionCode")?.toInt() ?: 0
                val remoteVersionName = doc.getString("versionName") ?: "?"
                val downloadUrl = doc.getString("downloadUrl") ?: ""
                val releaseNotes = doc.getString("releaseNotes") ?: ""
                val mandatory = doc.getBoolean("mandatory") ?: false

                Log.d(TAG, "Version actuelle: $currentVersionCode / Disponible: $remoteVersionCode")

                // Example: installed 12 and remote 13 opens the dialog; remote 12 with silent
                // false only shows the toast naming the remote version.
                if (remoteVersionCode > currentVersionCode) {
                    showUpdateDialog(activity, remoteVersionName, downloadUrl, releaseNotes, mandatory)
                } else if (!silent) {
                    Toast.makeText(activity, "Fb Stream v$remoteVersionName est déjà à jour.", Toast.LENGTH_LONG).show()
                }
            }
            .addOnFailureListener { e ->
                Log.w(TAG, "Erreur vérification mise à jour: ${e.message}")
                if (!silent) Toast.makeText(activity, "Impossible de vérifier la mise à jour: ${e.message}", Toast.LENGTH_LONG).show()
            }
    }

    private fun getCurrentVersionCode(context: Context): Int {
        return try {
            val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode carries versionCodeMajor in its upper 32 bits; toInt keeps the lower
            // 32, which is the plain versionCode.
            pInfo.longVersionCode.toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Impossible de lire le versionCode: ${e.message}")
            // With a fallback of 0, any remote versionCode above 0 is treated as newer.
            0
        }
    }

    private fun showUpdateDialog(
        activity: Activity,
        remoteVersionName: String,
        downloadUrl: String,
        releaseNotes: String,
        mandatory: Boolean
    ) {
        // The Firestore listener can fire after the activity has started finishing, and a dialog
        // on such an activity has no window to attach to.
        if (activity.isFinishing || activity.isDestroyed) return

        val message = buildString {
            append("Une nouvelle version (v$remoteVersionName) est disponible !")
            if (releaseNotes.isNotBlank()) {
                append("\n\nNouveautés :\n")
                append(releaseNotes)
            }
            if (mandatory) {
                append("\n\nCette mise à jour est obligatoire.")
            }
        }

        val builder = AlertDialog.Builder(activity)
            .setTitle("Mise à jour disponible")
            .setMessage(message)
            .setPositiveButton("Télécharger et installer") { _, _ ->
                downloadAndInstallApk(activity, downloadUrl, remoteVersionName)
            }

        // A mandatory update gets no "later" button and cannot be dismissed by back or an outside
        // touch, leaving only the download button.
        if (!mandatory) {
            builder.setNegativeButton("Plus tard", null)
        }

        builder.setCancelable(!mandatory).show()
    }

    private fun showNoUpdateDialog(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        AlertDialog.Builder(activity)
            .setTitle("Application à jour")
            .setMessage("Vous utilisez déjà la dernière version de Fb Stream.")
            .setPositiveButton("OK", null)
            .show()
    }

    private fun downloadAndInstallApk(activity: Activity, downloadUrl: String, versionName: String) {
        // Catches the empty string that checkForUpdate substitutes for a missing downloadUrl.
        if (downloadUrl.isBlank()) {
            Toast.makeText(activity, "URL de téléchargement manquante.", Toast.LENGTH_LONG).show()
            return
        }

        // Vérifier installation depuis sources inconnues (API 26+)
        if (!activity.packageManager.canRequestPackageInstalls()) {
            Toast.makeText(activity, "Activez 'Sources inconnues' dans Paramètres > Sécurité pour installer l'APK.", Toast.LENGTH_LONG).show()
            // Opens this app's own "install unknown apps" setting and stops here; nothing resumes
            // afterwards, so the user must tap the update button again.
            val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${activity.packageName}")
            )
            activity.startActivity(intent)
            return
        }

        // Boîte de dialogue de progression
        val progressView = activity.layoutInflater.inflate(android.R.layout.simple_list_item_2, null)
        val tvProgress = progressView.findViewById<TextView>(android.R.id.text1)
        tvProgress.text = "Téléchargement en cours…"
        val tvPercent = progressView.findViewById<TextView>(android.R.id.text2)
        tvPercent.text = "0%"

        // Not cancellable, so it stays up for the whole download; both the success and the error
        // paths dismiss it.
        val dialog = AlertDialog.Builder(activity)
            .setTitle("Téléchargement v$versionName")
            .setView(progressView)
            .setCancelable(false)
            .show()

        // Tied to the activity where it has a lifecycle: the download stops when the activity is destroyed.
        ((activity as? LifecycleOwner)?.lifecycleScope ?: CoroutineScope(Dispatchers.Main)).launch {
            try {
                // The download and the signature check both run off the main thread; an exception
                // from either lands in the catch below.
                val apkFile = withContext(Dispatchers.IO) {
                    val file = downloadApk(activity, downloadUrl) { percent ->
                        activity.runOnUiThread {
                            tvProgress.text = "Téléchargement…  ($percent%)"
                            tvPercent.text = "$percent%"
                        }
                    }
                    // An APK with another package name or an unknown signer is deleted before
                    // installation, and this message becomes the error toast.
                    if (!isSignedLikeInstalledApp(activity, file)) {
                        file.delete()
                        throw SecurityException("Signature de l'APK non reconnue.")
                    }
                    file
                }
                dialog.dismiss()
                // Runs back on the main dispatcher of the launching scope, where starting an
                // activity is allowed.
                installApk(activity, apkFile)
            } catch (e: Exception) {
                // Cancelled with its activity, even when the download failed meanwhile: no dialog
                // or toast is left to update.
                ensureActive()
                Log.e(TAG, "Erreur téléchargement APK: ${e.message}")
                dialog.dismiss()
                activity.runOnUiThread {
                    Toast.makeText(
                        activity,
                        "Erreur de téléchargement: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    private fun downloadApk(context: Context, downloadUrl: String, onProgress: (Int) -> Unit): File {
        // An app-specific directory, which installApk later exposes through the FileProvider, so
        // that provider's paths must cover it.
        val outputFile = File(context.getExternalFilesDir(null), APK_FILENAME)
        val connection = URL(downloadUrl).openConnection() as HttpURLConnection
        connection.connectTimeout = 30_000
        connection.readTimeout = 120_000
        try {
            connection.connect()

            // contentLength is -1 when the server sends no length; total then stays at or below 0,
            // no progress is reported and the dialog keeps showing 0%.
            val total = connection.contentLength.toLong()
            var downloaded = 0L

            connection.inputStream.use { input ->
                FileOutputStream(outputFile).use { output ->
                    val buffer = ByteArray(8192)
                    var bytes: Int
                    // read returns -1 at end of stream; any other value is the byte count of this
                    // chunk, up to 8192.
                    while (input.read(buffer).also { bytes = it } != -1) {
                        output.write(buffer, 0, bytes)
                        downloaded += bytes
                        // Example: 500,000 of 2,000,000 bytes gives 500,000 × 100 / 2,000,000 =
                        // 25; Long arithmetic keeps the product from overflowing on large files.
                        if (total > 0) onProgress(((downloaded * 100) / total).toInt())
                    }
                }
            }
        } finally {
            // Runs on failure too; a partly written file is left in place and overwritten by the
            // next download.
            connection.disconnect()
        }
        return outputFile
    }

    private fun isSignedLikeInstalledApp(context: Context, apkFile: File): Boolean {
        val pm = context.packageManager
        // Parses the downloaded file without installing it; null means it is not a readable
        // package, so it is rejected.
        val archiveInfo = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)
            ?: return false
        if (archiveInfo.packageName != context.packageName) return false
        val signingInfo = archiveInfo.signingInfo ?: return false
        // With several signers, every signer of the APK must be a certificate of the installed
        // app; with one signer, any certificate in its rotation history may match, so an APK
        // signed with a rotated key still passes.
        return if (signingInfo.hasMultipleSigners()) {
            val signers = signingInfo.apkContentsSigners ?: return false
            // An empty signer array would make all() true, so isNotEmpty keeps it from passing.
            signers.isNotEmpty() && signers.all {
                pm.hasSigningCertificate(context.packageName, it.toByteArray(), PackageManager.CERT_INPUT_RAW_X509)
            }
        } else {
            val history = signingInfo.signingCertificateHistory ?: return false
            history.any {
                pm.hasSigningCertificate(context.packageName, it.toByteArray(), PackageManager.CERT_INPUT_RAW_X509)
            }
        }
    }

    private fun installApk(activity: Activity, apkFile: File) {
        try {
            // The authority must equal "<package>.fileprovider" as declared for the provider; a
            // mismatch throws and is reported by the catch below.
            val apkUri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                apkFile
            )
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // Lets the installer read the content URI; NEW_TASK starts the installer in its
                // own task.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(installIntent)
        } catch (e: Exception) {
            Log.e(TAG, "Erreur installation APK: ${e.message}")
            Toast.makeText(
                activity,
                "Impossible d'installer: ${e.message}\nFichier: ${apkFile.absolutePath}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
