package com.miterix.phoenixplayer2.components

import android.util.Log

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.Portal

/**
 * Portal handshake for cached-channel mode.
 *
 * Performs the MAC-auth handshake and stores the obtained token and the
 * resolved server URL on the returned portal.
 *
 * Errors are non-fatal: they are logged and the portal is returned unchanged
 * apart from the offline flag. The returned portal is marked offline in
 * both cases.
 */
internal suspend fun portalHandshake(portalBase: Portal): Portal = runCatching {
    val tempCm = ConnectManager()
    // A blank serverUrl counts as unset, so the base url is used instead.
    var finalUrl = portalBase.serverUrl?.ifBlank { null }
        ?: portalBase.url
    val finalTok: String
    // A URL already ending in a known endpoint is tried directly; if that fails, the server URL is
    // discovered from the base url and the token fetch is retried once.
    if (finalUrl.endsWith("/load.php") || finalUrl.endsWith("/portal.php")) {
        finalTok = try {
            tempCm.getToken(finalUrl, portalBase.macAddress)
        } catch (_: Exception) {
            finalUrl = tempCm.getServerUrl(portalBase.url, portalBase.macAddress)
            tempCm.getToken(finalUrl, portalBase.macAddress)
        }
    } else {
        finalUrl = tempCm.getServerUrl(portalBase.url, portalBase.macAddress)
        finalTok = tempCm.getToken(finalUrl, portalBase.macAddress)
    }
    portalBase.copy(token = finalTok, serverUrl = finalUrl, isOffline = true)
}.getOrElse { e ->
    Log.w("PinActivity", "Handshake failed (cached mode): ${e.message}")
    // Any failure, including the retry, keeps the previous token and serverUrl.
    portalBase.copy(isOffline = true)
}
