package com.miterix.phoenixplayer2.components

import android.util.Log

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.Portal

import kotlinx.coroutines.withTimeout

/**
 * Resolves the portal's server URL and fetches a token for it.
 * A URL not ending in `/load.php` or `/portal.php` is discovered first; otherwise
 * `getToken` is tried directly and, if it fails, the server URL is discovered via
 * [discoverServerUrl] and the token fetch is retried against it.
 */
internal suspend fun portalWithToken(portalBase: Portal, cm: ConnectManager): Portal {
    // A blank serverUrl falls back to the base url.
    var finalUrl = portalBase.serverUrl
        ?.ifBlank { null }
        ?: portalBase.url
    val finalTok = run<String> {
        if (!finalUrl.endsWith("/load.php") && !finalUrl.endsWith("/portal.php")) {
            // Discovery is capped at 20 s. A timeout or token failure propagates to the caller,
            // unlike in portalHandshake.
            finalUrl = withTimeout(20000L) { lookupServerUrl(cm, portalBase) }
            return@run cm.getToken(finalUrl, portalBase.macAddress)
        }
        try {
            cm.getToken(finalUrl, portalBase.macAddress)
        } catch (e: Exception) {
            Log.w("PinActivity", "Direct getToken failed, discovering: ${e.message}")
            // Only one retry is made. A second getToken failure propagates.
            finalUrl = withTimeout(20000L) { discoverServerUrl(cm, portalBase) }
            cm.getToken(finalUrl, portalBase.macAddress)
        }
    }
    Log.d("PinActivity", "Server resolved: $finalUrl")
    // Only the first 8 characters of the token are logged.
    Log.d("PinActivity", "Token obtained: ${finalTok.take(8)}…")
    return portalBase.copy(
        serverUrl = finalUrl,
        token = finalTok,
    )
}
