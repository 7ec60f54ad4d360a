package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

// Builds a ConnectManager from the activity's portal; null if that fails.
suspend fun createConnectManager(activity: PlayerActivity): ConnectManager? = try {
    // Any Throwable, not only Exception, is swallowed and reported as null.
    ConnectManager(activity.portal.serverUrl, activity.portal.macAddress, activity.portal.token)
} catch (e: Throwable) {
    null
}
