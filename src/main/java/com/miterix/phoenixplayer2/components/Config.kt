package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

/** Settings the screens look up for their portal. */
object Config {
    /** The series screen's portal client, built from its portal; null when that fails. */
    suspend fun getConnectManager(activity: SeriesDetailActivity): ConnectManager? = buildConnectManagerOrNull(activity)
}
