/*
 * Turns a raw command into a playable URL through the activity's portal client, which must already
 * be set.
 */
package com.miterix.phoenixplayer2.components

internal suspend fun VodPlayerActivity.resolvePlayableUrl(rawCmd: String): String? {
    return resolveUrl(connectManager!!, rawCmd)
}
