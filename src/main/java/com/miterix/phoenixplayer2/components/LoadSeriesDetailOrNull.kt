package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.server.LocalIptvSeriesLoader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/** Fetch series detail within two minutes, or null on any failure. */
internal suspend fun loadSeriesDetailOrNull(
    manager: ConnectManager,
    activity: SeriesDetailActivity
): LocalIptvSeriesLoader.SeriesDetailResult? =
    try {
        // 120_000 ms is two minutes; the timeout exception this throws is caught below, so a
        // timeout also returns null. A cancelled caller stops here instead.
        withTimeout(120_000L) {
            fetchSeriesDetail(manager, activity)
        }
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }
