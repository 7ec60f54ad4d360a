/*
 * Maps a SeriesEpisode to its episodeNumber, giving a Comparable key for ordering episodes.
 */
package com.miterix.phoenixplayer2.api

import com.miterix.phoenixplayer2.model.SeriesEpisode

object ParseSeriesEpisodeArrayEpisodeKey : (SeriesEpisode) -> Comparable<*> {
    override fun invoke(episode: SeriesEpisode): Comparable<*> = episode.episodeNumber
}
