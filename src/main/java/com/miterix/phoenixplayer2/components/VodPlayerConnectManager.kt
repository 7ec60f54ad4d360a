package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

private suspend fun VodPlayerActivity.buildConnectManager(): ConnectManager? {
    val baseUrl = portal.serverUrl.ifBlank { portal.url }.trim()
    if (baseUrl.isBlank()) return null

    // Any construction failure returns null.
    return runCatching {
        val cm = ConnectManager(baseUrl, portal.macAddress, portal.token)
        if (portal.serverUrl.isBlank()) {
            // Lookup runs only when no serverUrl is stored, and its failure is ignored.
            runCatching { cm.getServerUrl(portal.url) }
        }
        cm
    }.getOrNull()
}

/** The player's portal client; null when the portal has no URL or the client can't be built. */
internal suspend fun fetchConnectManager(activity: VodPlayerActivity): ConnectManager? = activity.buildConnectManager()
