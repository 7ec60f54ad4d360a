/*
 * Sort key: the id's title lowercased and trimmed, or else the lowercased, untrimmed id.
 */
package com.miterix.phoenixplayer2.server

internal class LiveCategoryTitleKey(private val titleById: Map<String, String>) :
    (String) -> Comparable<*> {
    override fun invoke(id: String): Comparable<*> {
        return titleById[id]?.lowercase()?.trim() ?: id.lowercase()
    }
}
