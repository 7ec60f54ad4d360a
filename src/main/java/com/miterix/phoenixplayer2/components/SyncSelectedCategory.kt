/*
 * Syncs one category for this portal, wrapping any thrown exception in a failed Result.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

internal suspend fun VodBrowserActivity.syncSelectedCategory(conn: ConnectManager, catId: String): Result<Unit> = runCatching { vodRepo.syncVodCategory(conn, portal.title, portal.url, catId) }
