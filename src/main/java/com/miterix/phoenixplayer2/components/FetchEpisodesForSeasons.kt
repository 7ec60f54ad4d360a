/*
 * Loads episodes for every given season in parallel on the IO dispatcher. Each coroutine appends
 * into one shared list through addSeasonEpisodes, and repeated episodes are dropped afterwards.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.SeriesSeason

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private suspend fun fetchEpisodesForSeasons(
    apiSeasons: List<SeriesSeason>,
    connectManager: ConnectManager,
    activity: SeriesDetailActivity
): List<SeriesEpisode> {
    // Copy-on-write, so concurrent appends from the coroutines need no lock.
    val merged = CopyOnWriteArrayList<SeriesEpisode>()

    // coroutineScope returns only after every async finishes, so merged is complete before it is
    // copied.
    coroutineScope {
        apiSeasons.map { s ->
            async(Dispatchers.IO) {
                addSeasonEpisodes(merged, connectManager, activity, s)
            }
        }.awaitAll()
    }

    // Normalize duplicates + keep stable ordering
    return merged
        .toList()
        .distinctBy { "${it.seasonNumber}|${it.episodeNumber}|${it.id}" }
}
