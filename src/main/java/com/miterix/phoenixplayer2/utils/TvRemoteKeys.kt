/*
 * Tells whether a key code counts as "select": Enter, numpad Enter, D-pad center, gamepad A or
 * Space.
 */
package com.miterix.phoenixplayer2.utils

import android.view.KeyEvent

/** D-pad / TV remote select and related keys. */
object TvRemoteKeys {

    fun isSelectKey(keyCode: Int): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_ENTER,
        KeyEvent.KEYCODE_NUMPAD_ENTER,
        KeyEvent.KEYCODE_DPAD_CENTER,
        KeyEvent.KEYCODE_BUTTON_A,
        KeyEvent.KEYCODE_SPACE -> true
        else -> false
    }
}
