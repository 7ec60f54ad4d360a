/*
 * Stores the player view's resize mode as an int in private SharedPreferences, defaulting to FIT.
 * `cycleResizeMode` reads the stored value, steps to the next of four modes and saves it.
 * `resizeModeLabel` maps any mode to a display string.
 */
package com.miterix.phoenixplayer2.utils

import android.content.Context
import androidx.media3.ui.AspectRatioFrameLayout
import com.miterix.phoenixplayer2.R

/**
 * Préférence d'affichage vidéo (ratio de cadre ExoPlayer).
 */
object PlayerDisplayPrefs {
    private const val PREFS = "player_display"
    private const val KEY_RESIZE = "resize_mode"

    /**
     * FIT is returned when nothing has been stored yet.
     */
    fun getResizeMode(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(
            KEY_RESIZE,
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
        )

    fun setResizeMode(context: Context, mode: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putInt(KEY_RESIZE, mode).apply()
    }

    /**
     * Cycle : FIT → FILL → ZOOM → FIXED_WIDTH → FIT.
     */
    fun cycleResizeMode(context: Context): Int {
        val order = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
        )
        val cur = getResizeMode(context)
        // Example: stored FILL (position 1) gives position 2, ZOOM. FIXED_WIDTH (position 3) wraps
        // to 0, FIT. FIXED_HEIGHT or any unknown value is not in the list, so it also restarts at
        // FIT.
        val idx = order.indexOf(cur).takeIf { it >= 0 }?.let { (it + 1) % order.size } ?: 0
        val next = order[idx]
        setResizeMode(context, next)
        return next
    }

    /**
     * FIXED_HEIGHT has a label even though the cycle never produces it. Unknown values show the
     * FIT label, matching the cycle's fallback.
     */
    fun resizeModeLabel(context: Context, mode: Int): String = when (mode) {
        AspectRatioFrameLayout.RESIZE_MODE_FIT -> context.getString(R.string.aspect_fit)
        AspectRatioFrameLayout.RESIZE_MODE_FILL -> context.getString(R.string.aspect_fill)
        AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> context.getString(R.string.aspect_zoom)
        AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH -> context.getString(R.string.aspect_fixed_width)
        AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT -> context.getString(R.string.aspect_fixed_height)
        else -> context.getString(R.string.aspect_fit)
    }
}
