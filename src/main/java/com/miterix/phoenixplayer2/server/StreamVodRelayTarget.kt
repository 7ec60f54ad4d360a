package com.miterix.phoenixplayer2.server

import com.miterix.phoenixplayer2.server.LocalIptvServerService.LocalIptvHttpServer.PlaybackTarget
import kotlin.jvm.internal.Ref

/**
 * The cache is a shared mutable reference, so the caller sees it cleared.
 */
internal suspend fun LocalIptvServerService.LocalIptvHttpServer.streamVodRelayTarget(
    vodTargetCache: Ref.ObjectRef<PlaybackTarget?>,
    session: LocalIptvWebCatalog.VodPlaySession
): PlaybackTarget {
    // A cached target is handed out once; later calls resolve the session again
    vodTargetCache.element?.let {
        // Clearing first sends the next call through resolveVodPlayback.
        vodTargetCache.element = null
        return it
    }
    return resolveVodPlayback(session)
}
