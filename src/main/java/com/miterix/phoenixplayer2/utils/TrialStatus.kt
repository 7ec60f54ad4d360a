/*
 * The four outcomes of a trial check: Active carries the milliseconds left and Error carries a
 * failure message.
 */
package com.miterix.phoenixplayer2.utils

sealed class TrialStatus {
    data object NotTrialBuild : TrialStatus()
    data object Expired : TrialStatus()
    data class Active(val remainingMs: Long) : TrialStatus()
    data class Error(val message: String) : TrialStatus()
}
