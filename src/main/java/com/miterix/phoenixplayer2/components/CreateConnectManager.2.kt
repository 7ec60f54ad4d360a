package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

/**
 * Each call builds a new ConnectManager from the portal's current fields.
 */
internal suspend fun VodBrowserActivity.createConnectManager() = ConnectManager(portal.serverUrl, portal.macAddress, portal.token)
