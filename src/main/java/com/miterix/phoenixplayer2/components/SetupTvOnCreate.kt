/*
 * Passes the connected portal to setupTv for setup at creation.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.model.Portal

internal suspend fun TvActivity.setupTvOnCreate(connectedPortal: Portal) {
    setupTv(connectedPortal)
}
