package com.miterix.phoenixplayer2.utils

import android.os.SystemClock
import android.view.KeyEvent

/**
 * Debounces SELECT / OK presses from a TV remote so only one action runs per press.
 */
class SelectKeyDebouncer(
    private val debounceMs: Long = 350L,
) {
    private var lastFireAt: Long = 0L

    /** True if this event should run the SELECT action (click/enter). */
    fun shouldFire(ev: KeyEvent): Boolean {
        // Non-select keys and other actions return before the timer is read, so they never start
        // or extend the debounce window.
        if (!TvRemoteKeys.isSelectKey(ev.keyCode)) return false
        // Only the press fires: the release of the same press (however long it was held) is not a
        // second action.
        if (ev.action != KeyEvent.ACTION_DOWN) return false
        // Single action per click: ignore auto-repeat while the key is held.
        if (ev.repeatCount > 0) return false
        val now = SystemClock.uptimeMillis()
        // A second press inside the window (e.g. a bouncing remote) is dropped.
        if (now - lastFireAt < debounceMs) return false
        lastFireAt = now
        return true
    }
}
