/*
 * Keeps small user settings and per-portal cache markers in one private SharedPreferences file,
 * read and written through stateless helpers that take a Context. portalKey builds the string that
 * scopes the last-shortcut channel and the cached-playlist marker, so callers must pass the same
 * title and URL to both the save and the lookup calls. Writes use apply(), which updates the
 * in-memory values at once and writes to disk in the background. The adult unlock is a stored
 * expiry time checked against the wall clock, and the access PIN falls back to a fixed value when
 * nothing usable is stored.
 */
package com.miterix.phoenixplayer2.utils

import android.content.Context

object UserPrefs {
    private const val PREFS = "user_prefs"
    private const val KEY_CHANGE_USER = "change_user_requested"
    private const val KEY_ROTATION_LOCK = "rotation_lock_playback"
    private const val KEY_LAST_CH_PORTAL = "last_shortcut_portal_key"
    private const val KEY_LAST_CH_ID = "last_shortcut_channel_id"
    private const val KEY_PLAYLIST_PORTAL = "playlist_cached_portal"

    fun setChangeUserRequested(context: Context, requested: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_CHANGE_USER, requested)
            .apply()
    }

    fun isChangeUserRequested(context: Context): Boolean {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_CHANGE_USER, false)
    }

    /** Key for a portal built from its trimmed title and URL (used to scope the last-channel and playlist caches). */
    fun portalKey(portalTitle: String, portalUrl: String): String {
        // Both parts are trimmed, so " Home " and "Home" give the same key. If one part is blank
        // the other is used alone: ("Home", "") gives "Home", and ("Home", "srv") gives
        // "Home|srv".
        val t = portalTitle.trim()
        val u = portalUrl.trim()
        return when {
            t.isBlank() -> u
            u.isBlank() -> t
            else -> "$t|$u"
        }
    }

    fun setRotationLockPlayback(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ROTATION_LOCK, enabled)
            .apply()
    }

    fun isRotationLockPlayback(context: Context): Boolean {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ROTATION_LOCK, false)
    }

    /**
     * Only one portal and channel pair is kept, so saving for one portal overwrites the entry of
     * any other portal.
     */
    fun saveLastShortcutChannel(context: Context, portalKey: String, channelId: Long) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_LAST_CH_PORTAL, portalKey)
            .putLong(KEY_LAST_CH_ID, channelId)
            .apply()
    }

    fun getLastShortcutChannelId(context: Context, portalKey: String): Long? {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A stored channel ID is only returned for the portal key it was saved with. Any other key
        // gives null, including when nothing has been saved yet.
        if (p.getString(KEY_LAST_CH_PORTAL, null) != portalKey) return null
        val id = p.getLong(KEY_LAST_CH_ID, -1L)
        // A missing ID reads as -1 and becomes null. An ID of 0 counts as valid and is returned.
        return if (id >= 0) id else null
    }

    fun markPlaylistSaved(context: Context, portalKey: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_PLAYLIST_PORTAL, portalKey)
            .apply()
    }

    /**
     * This is true only for the last portal key passed to markPlaylistSaved, and false again after
     * invalidatePlaylistCache.
     */
    fun isPlaylistCachedFor(context: Context, portalKey: String): Boolean {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PLAYLIST_PORTAL, null) == portalKey
    }

    fun invalidatePlaylistCache(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .remove(KEY_PLAYLIST_PORTAL)
            .apply()
    }


    private const val KEY_ADULT_UNTIL = "adult_unlock_until_epoch_ms"

    /** Whether adult content is currently unlocked. */
    fun isAdultContentUnlocked(context: Context): Boolean {
        // An unset value reads as 0L, which is in the past, so content stays locked until
        // unlockAdultForHours has run.
        val until = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getLong(KEY_ADULT_UNTIL, 0L)
        return System.currentTimeMillis() < until
    }

    fun unlockAdultForHours(context: Context, hours: Int = 4) {
        // Multiplying the Int by Long constants makes the sum a Long. The default of 4 hours adds
        // 14,400,000 ms to the current time.
        val until = System.currentTimeMillis() + hours * 60L * 60L * 1000L
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_ADULT_UNTIL, until)
            .apply()
    }

    fun lockAdultContent(context: Context) {
        // Writing 0L, rather than removing the key, makes the expiry check fail at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_ADULT_UNTIL, 0L)
            .apply()
    }

    private const val KEY_ADULT_PIN = "adult_access_pin"

    fun getAdultAccessPin(context: Context): String {
        val stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_ADULT_PIN, "")
            ?.trim()
        // A stored "0000" is treated like an empty value. setAdultAccessPin writes "0000" when the
        // input has no digits, so such input also brings back the fallback PIN.
        if (stored.isNullOrBlank() || stored == "0000") return "1983"
        return stored
    }

    fun setAdultAccessPin(context: Context, pin: String) {
        // Only digits are kept, and at most the first four. For example "12a345" is stored as
        // "1234".
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ADULT_PIN, pin.filter { it.isDigit() }.take(4).ifBlank { "0000" })
            .apply()
    }

    fun savePlaybackPosition(context: Context, videoId: String, positionMs: Long) {
        // Negative positions are skipped. 0 is stored: it marks the video finished, replacing any
        // earlier saved position, so it is not offered for resume again.
        if (positionMs < 0L) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putLong("resume_$videoId", positionMs)
            .apply()
    }

    fun getPlaybackPosition(context: Context, videoId: String): Long {
        // An unsaved video and a finished one both read as 0, so neither one offers a resume
        // point.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getLong("resume_$videoId", 0L)
    }

}
