package com.miterix.phoenixplayer2.components

import android.content.Context
import com.miterix.phoenixplayer2.utils.UserPrefs

/**
 * The app's own parent PIN, the adult-content code kept in UserPrefs: the default one (1983) until
 * it is changed in the settings.
 */
class PinSecurity {

    /** Whether a parent PIN has been stored on this device, the default one included. */
    fun isPinConfigured(context: Context): Boolean =
        context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).contains("adult_access_pin")

    /** Stores the default PIN ("0000" stands for it in UserPrefs) when none is stored yet. */
    fun ensureDefaultPinInitialized(context: Context) {
        if (!isPinConfigured(context)) UserPrefs.setAdultAccessPin(context, "")
    }
}
