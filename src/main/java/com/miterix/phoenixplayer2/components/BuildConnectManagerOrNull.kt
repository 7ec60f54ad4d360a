package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

/** Build client from the portal, preferring its server URL over the plain URL; null on failure. */
internal suspend fun buildConnectManagerOrNull(activity: SeriesDetailActivity): ConnectManager? =
    try {
        // A serverUrl that is empty or only whitespace counts as missing; whichever URL is chosen
        // gets trimmed.
        val tokenUrl = activity.portal.serverUrl.ifBlank { activity.portal.url }
        ConnectManager(
            tokenUrl.trim(),
            activity.portal.macAddress,
            activity.portal.token
        )
    } catch (_: Throwable) {
        null
    }
