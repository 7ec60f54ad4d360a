/*
 * Sort key: catalog.categoryPriority for a category id and its title, with an empty title when the
 * id is unmapped.
 */
package com.miterix.phoenixplayer2.server

internal class LiveCategoryPriorityKey(
    private val catalog: LocalIptvWebCatalog,
    private val titleById: Map<String, String>
) : (String) -> Comparable<*> {
    override fun invoke(id: String): Comparable<*> {
        return catalog.categoryPriority(id, titleById[id].orEmpty())
    }
}
