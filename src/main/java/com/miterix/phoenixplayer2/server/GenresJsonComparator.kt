/*
 * Orders VOD genres by lowercased title in plain character-code order, so "drama" and "Drama"
 * compare equal.
 */
package com.miterix.phoenixplayer2.server

import com.miterix.phoenixplayer2.model.VodGenre

internal class GenresJsonComparator : Comparator<VodGenre> {
    override fun compare(genre1: VodGenre, genre2: VodGenre): Int {
        val title1 = genre1.title.lowercase()
        val title2 = genre2.title.lowercase()
        return title1.compareTo(title2)
    }
}
