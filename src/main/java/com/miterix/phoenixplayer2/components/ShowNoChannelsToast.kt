/*
 * Shows a long toast on the activity saying no channels were found and the portal needs
 * reconnecting.
 */
package com.miterix.phoenixplayer2.components

import android.widget.Toast

internal suspend fun TvActivity.showNoChannelsToast() {
    Toast
        .makeText(
            this,
            "No channels found — please go back and reconnect the portal.",
            Toast.LENGTH_LONG,
        ).show()
}
