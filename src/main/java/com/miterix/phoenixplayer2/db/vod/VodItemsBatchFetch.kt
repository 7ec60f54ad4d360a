/*
 * Requests one page of a category's items, passing a fixed 500, the page parameter name, and how
 * many ids have been seen so far.
 */
package com.miterix.phoenixplayer2.db.vod

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.VodItem

class VodItemsBatchFetch(private val manager: ConnectManager, private val categoryId: String, private val page: Int, private val pageParamName: String, private val seen: HashSet<String>) {
    suspend operator fun invoke(): List<VodItem>? =
        manager.getVodItems(categoryId, page, 500, pageParamName, seen.size)
}
