/*
 * Shows the retry message in the player's loading status text.
 */
package com.miterix.phoenixplayer2.components

suspend fun showRetryStatus(activity: PlayerActivity) {
        activity.binding.tvLoadingStatus.text = "Nouvelle tentative…"
    }
