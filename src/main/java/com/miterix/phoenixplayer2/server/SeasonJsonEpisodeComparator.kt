/*
 * Orders episodes by ascending episodeNumber through compareValues, which would sort null numbers
 * first if any occur.
 */
package com.miterix.phoenixplayer2.server

import com.miterix.phoenixplayer2.model.SeriesEpisode

internal class SeasonJsonEpisodeComparator : Comparator<SeriesEpisode> {
    override fun compare(episode1: SeriesEpisode, episode2: SeriesEpisode): Int {
        return compareValues(episode1.episodeNumber, episode2.episodeNumber)
    }
}
