/*
 * Locks the current channel when no locked entry has its id; otherwise calls getAuthentication
 * with "unlock".
 */
package com.miterix.phoenixplayer2.components

internal suspend fun TvActivity.toggleLockFromColorKey() {
    val channel = mCurrentChannel

    if (mLockedList.none { it.channelId == channel?.id }) {
        setLock(mCurrentChannel!!)
    } else {
        getAuthentication("unlock")
    }
}
