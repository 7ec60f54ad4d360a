package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.model.SeriesEpisode

/**
 * Sort key for episodes: the title in lower case (root locale).
 */
private object TitleLowercase : (SeriesEpisode) -> Comparable<*> {
    /**
     * lowercase() uses the root locale, so the order ignores the device language.
     */
    override fun invoke(it: SeriesEpisode): Comparable<*> = it.title.lowercase()
}
