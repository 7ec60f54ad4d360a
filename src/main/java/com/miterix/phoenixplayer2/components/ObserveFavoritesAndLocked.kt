/*
 * Copies each update of the repository's favorite and locked data into the activity's lists; a
 * null repository result registers no observer.
 */
package com.miterix.phoenixplayer2.components

internal suspend fun TvActivity.observeFavoritesAndLocked() {
    mExtensionRepository.getFavorite()?.observe(this) { mFavoriteList = it!! }
    mExtensionRepository.getLocked()?.observe(this) { mLockedList = it!! }
}
