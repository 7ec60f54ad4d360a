package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.model.SeriesEpisode

/** Stable key for grouping episodes by season + episode number. */
internal val seasonEpisodeGroupKey: (SeriesEpisode) -> String = { ep ->
    "${ep.seasonNumber}|${ep.episodeNumber}"
}
