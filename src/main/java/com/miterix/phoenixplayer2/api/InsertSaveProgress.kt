/*
 * Passes channel-saving progress to a StateListener as an overall percentage plus a saved-of-total
 * status line.
 */
package com.miterix.phoenixplayer2.api

import com.miterix.phoenixplayer2.db.StateListener
import com.miterix.phoenixplayer2.model.Channel

class InsertSaveProgress(
    private val stateListener: StateListener,
    private val channels: List<Channel>,
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        // Scales a 0..100 save percentage into 60..95, so 40 gives 60 + 14 = 74, and coerceIn
        // clamps the result.
        val mappedProgress = 60 + (progress * 35 / 100)
        stateListener.onProgress(mappedProgress.coerceIn(60, 95))
        // The saved count is estimated with integer division, so 250 channels at 40% show 100 /
        // 250.
        stateListener.onStatus("Sauvegarde: ${channels.size * progress / 100} / ${channels.size}")
    }
}
