/*
 * Returns ConnectManager's server URL for a portal's url and MAC address; portalWithToken calls
 * this first when the url lacks a /load.php or /portal.php ending.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.Portal

internal suspend fun lookupServerUrl(cm: ConnectManager, portalBase: Portal): String {
    return cm.getServerUrl(portalBase.url, portalBase.macAddress)
}
