/*
 * Passes channel download progress to a StateListener as an overall percentage plus a status line.
 */
package com.miterix.phoenixplayer2.api

import com.miterix.phoenixplayer2.db.StateListener

class InsertChannelsProgress(
    private val stateListener: StateListener
) : (Int, Int, Int) -> Unit {
    override fun invoke(progress: Int, loadedCount: Int, totalCount: Int) {
        // Scales a 0..100 download percentage into 10..60, so 50 gives 35, and coerceIn clamps any
        // input outside that range.
        val mappedProgress = 10 + (progress * 50 / 100)
        stateListener.onProgress(mappedProgress.coerceIn(10, 60))
        // The approximate total is appended only when totalCount is positive.
        val totalStr = if (totalCount > 0) " / ~$totalCount" else ""
        stateListener.onStatus("Téléchargement: $loadedCount$totalStr chaînes ($progress%)")
    }
}
