package com.miterix.phoenixplayer2.server

internal class LiveCategoryPriorityKey(
    private val catalog: LocalIptvWebCatalog,
    private val titleById: Map<String, String>
) : (String) -> Comparable<*> {
    override fun invoke(p1: String): Comparable<*> {
        // Ids without a known title are passed an empty title.
        return catalog.categoryPriority(p1, titleById[p1].orEmpty())
    }
}
