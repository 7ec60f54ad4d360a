/*
 * Obtains the relay stream's upstream playback target by delegating to resolveNext.
 */
package com.miterix.phoenixplayer2.server

internal suspend fun LocalIptvServerService.LocalIptvHttpServer.LiveTsRelayInputStream.connectUpstreamTarget():
    LocalIptvServerService.LocalIptvHttpServer.PlaybackTarget = resolveNext()
