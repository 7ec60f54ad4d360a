package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

/**
 * Create a ConnectManager from an activity's portal settings.
 */
internal fun createConnectManager(activity: ZapActivity): ConnectManager {
    // Each call builds a new manager from the activity's current portal.
    val portal = activity.portal
    return ConnectManager(portal.serverUrl, portal.macAddress, portal.token)
}
