/*
 * Returns the given playback target unchanged, with no lookup or resolution.
 */
package com.miterix.phoenixplayer2.server

internal suspend fun LocalIptvServerService.LocalIptvHttpServer.streamRelayTarget(
    target: LocalIptvServerService.LocalIptvHttpServer.PlaybackTarget
): LocalIptvServerService.LocalIptvHttpServer.PlaybackTarget = target
