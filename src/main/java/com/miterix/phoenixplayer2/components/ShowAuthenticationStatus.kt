/*
 * Shows the portal authentication message in the player's loading status text.
 */
package com.miterix.phoenixplayer2.components

suspend fun showAuthenticationStatus(activity: PlayerActivity) {
        activity.binding.tvLoadingStatus.text = "Authentification portail…"
    }
