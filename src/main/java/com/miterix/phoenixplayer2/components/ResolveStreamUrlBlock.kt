package com.miterix.phoenixplayer2.components

import android.util.Log
import com.miterix.phoenixplayer2.api.ConnectManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Résout une URL brute → URL lisible par ExoPlayer.
 * Utilise [ConnectManager.sanitizeStreamUrl] puis createLink() sous le verrou de l'activité.
 */
internal suspend fun CoroutineScope.resolveStreamUrlBlock(
    activity: PlayerActivity, rawCmd: String, chName: String
): String? {
    val sanitized = ConnectManager.sanitizeStreamUrl(rawCmd)
    Log.d("PlayerActivity", "resolve: raw='${rawCmd.take(60)}' sanitized='${sanitized.take(60)}'")

    // Without a ConnectManager, even a direct URL returns null, because the playable check needs
    // its portalEndpoint.
    val cm = activity.connectManager ?: run {
        Log.e("PlayerActivity", "  → ConnectManager null")
        return null
    }

    // URL déjà directe et playable → on la garde telle quelle
    if (ConnectManager.isPlayableUrl(sanitized, cm.portalEndpoint)) {
        Log.d("PlayerActivity", "  → direct URL")
        return sanitized
    }

    // Pas déjà playable → createLink() sur le cmd original, puis sur le sanitized en repli
    return activity.urlMutex.withLock {
        withContext(Dispatchers.Main) { showAuthenticationStatus(activity) }

        // On tente 2 fois max
        for (attempt in 0 until 2) {
            // If createLink on the original cmd fails or throws, the sanitized cmd is tried next.
            val raw = cm.runCatching { createLink(rawCmd) }.getOrNull()
                ?: cm.runCatching { createLink(sanitized) }.getOrNull()

            // A null result still uses up one of the two attempts, without showing the unplayable
            // status.
            if (raw == null) continue

            // raw → sanitizer encore avant de corriger le host local
            val resolved = cm.replaceLocalhostUrl(ConnectManager.sanitizeStreamUrl(raw))
            Log.d("PlayerActivity", "  → attempt ${attempt + 1}: $resolved")

            // Une URL http sans localhost est acceptée même si non playable ; sinon on réessaie
            if (ConnectManager.isPlayableUrl(resolved, cm.portalEndpoint) ||
                (resolved.startsWith("http") && !resolved.contains("localhost"))) {
                return@withLock resolved
            }

            withContext(Dispatchers.Main) { showRetryStatus(activity) }
        }

        Log.e("PlayerActivity", "  → createLink() failed for '$chName'")
        null
    }
}
