/*
 * Helpers for TV-remote screens. They make a view respond to the select key and build a PIN from
 * remote or keyboard digit keys, capped at 12 digits.
 */
package com.miterix.phoenixplayer2.utils

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox

object TvMenuFocus {

    fun wireSelectKey(
        view: View,
        debouncer: SelectKeyDebouncer = SelectKeyDebouncer()
    ) {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.setOnKeyListener { target, _, event ->
            if (!debouncer.shouldFire(event)) return@setOnKeyListener false
            when (target) {
                is Button -> target.performClick()
                is CheckBox -> target.isChecked = !target.isChecked
                else -> target.performClick()
            }
            true
        }
    }

    fun appendPinDigit(current: String, digit: Char): String {
        if (!digit.isDigit()) return current
        // Non-digits are ignored, and at 12 characters further digits are dropped; e.g. an
        // 11-digit PIN plus '5' becomes 12 digits and then stays that way.
        return (current + digit).take(12)
    }

    fun deletePinDigit(current: String): String =
        if (current.isEmpty()) current else current.dropLast(1)

    /**
     * Top-row and numpad keys map to the same digit; any other key gives null.
     */
    fun digitFromKeyEvent(keyCode: Int): Char? = when (keyCode) {
        KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_NUMPAD_0 -> '0'
        KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_NUMPAD_1 -> '1'
        KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_NUMPAD_2 -> '2'
        KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_NUMPAD_3 -> '3'
        KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_NUMPAD_4 -> '4'
        KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_NUMPAD_5 -> '5'
        KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_NUMPAD_6 -> '6'
        KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_NUMPAD_7 -> '7'
        KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_NUMPAD_8 -> '8'
        KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_NUMPAD_9 -> '9'
        else -> null
    }
}
