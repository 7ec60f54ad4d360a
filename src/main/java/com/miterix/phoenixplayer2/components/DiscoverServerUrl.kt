/*
 * Returns ConnectManager's server URL for a portal's url and MAC address; portalWithToken calls
 * this, under a 20-second timeout, after direct getToken fails.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.Portal

internal suspend fun discoverServerUrl(cm: ConnectManager, portalBase: Portal): String {
    return cm.getServerUrl(portalBase.url, portalBase.macAddress)
}
