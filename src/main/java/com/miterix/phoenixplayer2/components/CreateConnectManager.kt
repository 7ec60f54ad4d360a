package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

// Builds a ConnectManager from the activity's portal; null if that fails.
suspend fun createConnectManager(activity: PlayerActivity): ConnectManager? = try {
    // Any Throwable, not only Exception, is swallowed and reported as null.
    ConnectManager(activity.portal.serverUrl, activity.portal.macAddress, activity.portal.token)
} catch (e: Throwable) {
    null
}

/**
 * Each call builds a new ConnectManager from the portal's current fields.
 */
internal suspend fun VodBrowserActivity.createConnectManager() = ConnectManager(portal.serverUrl, portal.macAddress, portal.token)

/**
 * Create a ConnectManager from an activity's portal settings.
 */
internal fun createConnectManager(activity: ZapActivity): ConnectManager {
    // Each call builds a new manager from the activity's current portal.
    val portal = activity.portal
    return ConnectManager(portal.serverUrl, portal.macAddress, portal.token)
}
