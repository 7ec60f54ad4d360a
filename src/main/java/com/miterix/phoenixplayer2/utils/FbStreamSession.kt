package com.miterix.phoenixplayer2.utils

import android.content.Context

/**
 * Session « code PIN + identifiant opérateur » vérifiée, mémorisée dans les préférences.
 */
object FbStreamSession {
    private const val PREFS = "fb_stream_session"
    private const val KEY_VERIFIED = "pin_verified"
    private const val KEY_PIN = "pin"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_USER_NAME = "user_name"

    fun save(context: Context, pin: String, userId: String, userName: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_VERIFIED, true)
            .putString(KEY_PIN, pin)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_USER_NAME, userName)
            .apply()
    }

    fun load(context: Context): FbStreamUserSession? {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!p.getBoolean(KEY_VERIFIED, false)) return null
        val pin = p.getString(KEY_PIN, null) ?: return null
        val uid = p.getString(KEY_USER_ID, null) ?: return null
        val name = p.getString(KEY_USER_NAME, "") ?: ""
        return FbStreamUserSession(pin, uid, name)
    }

    fun isVerified(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_VERIFIED, false)

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
