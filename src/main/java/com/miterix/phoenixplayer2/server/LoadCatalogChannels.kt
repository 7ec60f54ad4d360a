/*
 * Returns the server's catalog channels by delegating directly to loadChannels.
 */
package com.miterix.phoenixplayer2.server

import com.miterix.phoenixplayer2.model.Channel

internal suspend fun LocalIptvServerService.LocalIptvHttpServer.loadCatalogChannels(): List<Channel> =
    loadChannels()
