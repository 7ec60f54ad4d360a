/*
 * A progress callback that takes phase, progress and total and performs no action.
 */
package com.miterix.phoenixplayer2.api

object SupplementalChannelsProgress : (Int, Int, Int) -> Unit {
    override fun invoke(phase: Int, progress: Int, total: Int) {
    }
}
