/*
 * Decides per device whether the one-hour trial is still running, using a Firestore document keyed
 * by a hashed device id. The first resolve creates the document with its end time; later calls
 * compare that stored end with the device clock. Failures come back as an Error status or null
 * instead of being thrown.
 */
package com.miterix.phoenixplayer2.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * One-hour trial per device, enforced via Firestore.
 * Schema: device_trials/{device_id_hash} { trial_start_ms, trial_end_ms, device_model, android_id_hash, created_at }
 * PIN: app_config/eval { trial_pin }
 */
object TrialManager {

    private const val COLLECTION = "device_trials"
    private const val CONFIG_DOC = "app_config/eval"
    private const val TRIAL_DURATION_MS = 60L * 60 * 1000 // 1 hour

    /**
     * While this returns false, resolve answers NotTrialBuild without touching Firestore.
     */
    fun isTrialBuild(): Boolean = false

    suspend fun resolve(context: Context): TrialStatus {
        if (!isTrialBuild()) return TrialStatus.NotTrialBuild
        return runCatching {
            val deviceId = deviceIdHash(context)
            val docRef = Firebase.firestore.collection(COLLECTION).document(deviceId)
            val doc = docRef.get().await()
            val now = System.currentTimeMillis()
            if (doc.exists()) {
                // A missing end field reads as 0, so the trial counts as expired; e.g. end 5000
                // and now 3000 gives Active(2000), while now 5000 gives Expired.
                val end = doc.getLong("trial_end_ms") ?: 0L
                if (now >= end) TrialStatus.Expired else TrialStatus.Active(end - now)
            } else {
                val end = now + TRIAL_DURATION_MS
                docRef.set(
                    mapOf(
                        "trial_start_ms" to now,
                        "trial_end_ms" to end,
                        "device_model" to Build.MODEL,
                        "android_id_hash" to deviceId,
                        "created_at" to FieldValue.serverTimestamp()
                    )
                ).await()
                // A new device gets the full 3,600,000 ms, measured from this device's clock.
                TrialStatus.Active(TRIAL_DURATION_MS)
            }
        }.getOrElse { TrialStatus.Error(it.message ?: "Erreur essai") }
    }

    suspend fun fetchTrialPin(): String? = runCatching {
        val doc = Firebase.firestore.document(CONFIG_DOC).get().await()
        // Yields null on a failed read, a missing field, or a trimmed PIN that is not exactly 12
        // characters long.
        doc.getString("trial_pin")?.trim()?.takeIf { it.length == 12 }
    }.getOrNull()

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun deviceIdHash(context: Context): String {
        // A null ANDROID_ID falls back to "unknown", so every such device shares one hash per
        // package.
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: "unknown"
        val digest = MessageDigest.getInstance("SHA-256")
        val raw = "$id|fb_stream_eval_v1|${context.packageName}"
        // Each of the 32 digest bytes becomes two lowercase hex digits, e.g. 10 → "0a", giving a
        // 64-character id.
        return digest.digest(raw.toByteArray(Charsets.UTF_8)).joinToString("") { b ->
            "%02x".format(b)
        }
    }
}
