/*
 * Adds one season's episodes to a shared list. It asks for them by season object first and falls
 * back to asking by season number.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.SeriesSeason

import java.util.concurrent.CopyOnWriteArrayList

internal suspend fun addSeasonEpisodes(
    merged: CopyOnWriteArrayList<SeriesEpisode>,
    connectManager: ConnectManager,
    activity: SeriesDetailActivity,
    s: SeriesSeason
): Boolean {
    val bySeason = runCatching {
        connectManager.getSeriesEpisodesForSeason(activity.seriesItem.id, s)
    }.getOrDefault(emptyList())

    // A failed or empty first lookup falls through to the lookup by number.
    if (bySeason.isNotEmpty()) return merged.addAll(bySeason)

    val byNumber = runCatching {
        connectManager.getSeriesEpisodes(activity.seriesItem.id, s.number)
    }.getOrDefault(emptyList())

    // Returns false when both lookups give nothing.
    return merged.addAll(byNumber)
}
