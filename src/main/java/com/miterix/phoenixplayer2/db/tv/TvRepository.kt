package com.miterix.phoenixplayer2.db.tv

import android.content.Context
import com.miterix.phoenixplayer2.model.Channel

/**
 * The channels stored for one portal, grouped by genre id.
 */
class TvRepository(context: Context, private val portalName: String) {

    private val channelDao = ChannelDatabase.getDatabase(context).channelDao()

    private var channelsMap: Map<String, List<Channel>> = emptyMap()

    /** Reads the portal's channels; a channel without a genre goes under "*". */
    suspend fun load() {
        channelsMap = channelDao.getByPortal(portalName)
            .map { it.toChannel() }
            .groupBy { it.genreId ?: "*" }
    }

    /** Empty until [load] has run. */
    fun getChannelsMap(): Map<String, List<Channel>> = channelsMap
}
