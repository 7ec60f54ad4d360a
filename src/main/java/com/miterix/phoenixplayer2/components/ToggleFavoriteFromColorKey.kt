/*
 * Calls setFavorite for the current channel with true when no favorite entry has its id, otherwise
 * with false.
 */
package com.miterix.phoenixplayer2.components

internal suspend fun TvActivity.toggleFavoriteFromColorKey() {
    val channel = mCurrentChannel

    val insert = mFavoriteList.none { it.channelId == channel?.id }

    setFavorite(insert, mCurrentChannel!!)
}
