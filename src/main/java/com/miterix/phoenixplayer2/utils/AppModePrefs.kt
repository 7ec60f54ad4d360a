package com.miterix.phoenixplayer2.utils

import android.content.Context

/**
 * Mode de l'application : Streaming ou Cloud gaming,
 * mémorisé uniquement si l'utilisateur l'a demandé.
 */
object AppModePrefs {
    private const val PREFS = "fb_stream_app_mode"
    private const val KEY_MODE = "mode"
    private const val KEY_REMEMBER = "remember"

    const val MODE_STREAMING = "streaming"
    const val MODE_CLOUD_GAMING = "cloud-gaming"

    fun saveMode(context: Context, mode: String, remember: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_MODE, mode)
            .putBoolean(KEY_REMEMBER, remember)
            .apply()
    }

    fun getSavedMode(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!prefs.getBoolean(KEY_REMEMBER, false)) return null
        return prefs.getString(KEY_MODE, null)
    }

    fun shouldAutoLaunchMode(context: Context): Boolean = getSavedMode(context) != null
}
