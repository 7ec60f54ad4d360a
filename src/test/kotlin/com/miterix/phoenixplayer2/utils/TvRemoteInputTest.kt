/*
 * Tests the TV remote rules through TvMenuFocus and SelectKeyDebouncer under Robolectric, with the
 * main looper's clock standing in for time on the device. The PIN test checks that digits build a
 * string of at most 12 characters and that key codes map to digit characters. The other two tests
 * send raw KeyEvents to a Button and a CheckBox wired by wireSelectKey. They count clicks to show
 * that only the first down event of an OK, ENTER or BUTTON_A press acts, and that a second press
 * within 100 ms is dropped.
 */
package com.miterix.phoenixplayer2.utils

import android.os.Looper
import android.view.KeyEvent
import android.widget.Button
import android.widget.CheckBox
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The remote-control rules every screen rests on: PIN digit entry and one action per OK press. */
@RunWith(RobolectricTestRunner::class)
class TvRemoteInputTest {

    // The debounce window counts from boot, so the clock starts past it, as on a running device.
    @Before
    fun clockPastBoot() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Defaults to a first press of the D-pad centre key; repeat = 1 builds the auto-repeat event
     * that a held key sends.
     */
    private fun key(action: Int, code: Int = KeyEvent.KEYCODE_DPAD_CENTER, repeat: Int = 0) =
        KeyEvent(0L, 0L, action, code, repeat)

    @Test
    fun pinDigitsAreCappedAtTwelveAndDeletedOneByOne() {
        // Typing 14 digits keeps only the first 12, and a further character leaves the 12
        // unchanged.
        var pin = ""
        "12345678901234".forEach { pin = TvMenuFocus.appendPinDigit(pin, it) }
        assertEquals("123456789012", pin)
        assertEquals("123456789012", TvMenuFocus.appendPinDigit(pin, 'x'))
        assertEquals("12345678901", TvMenuFocus.deletePinDigit(pin))
        // Deleting from an empty PIN gives an empty PIN rather than failing.
        assertEquals("", TvMenuFocus.deletePinDigit(""))
        // Numeric keypad and top-row digit keys both map to their digit, and any other key gives
        // null.
        assertEquals('7', TvMenuFocus.digitFromKeyEvent(KeyEvent.KEYCODE_NUMPAD_7))
        assertEquals('0', TvMenuFocus.digitFromKeyEvent(KeyEvent.KEYCODE_0))
        assertNull(TvMenuFocus.digitFromKeyEvent(KeyEvent.KEYCODE_DPAD_UP))
    }

    @Test
    fun onePressOfOkRunsOneActionEvenWhenHeld() {
        val button = Button(RuntimeEnvironment.getApplication())
        var clicks = 0
        button.setOnClickListener { clicks++ }
        TvMenuFocus.wireSelectKey(button)

        // A down event, an auto-repeat and then the release 400 ms later make exactly one click,
        // so neither the repeat nor the up event acts.
        button.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN))
        button.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, repeat = 1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        button.dispatchKeyEvent(key(KeyEvent.ACTION_UP))
        assertEquals(1, clicks)

        // DPAD_LEFT is not a select key, so the count stays at 1.
        button.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals(1, clicks)
        // ENTER counts as OK, and 400 ms have passed since the first press, so the debounce window
        // does not drop it.
        button.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(2, clicks)
    }

    @Test
    fun quickSecondPressIsDroppedAndOkTogglesACheckBox() {
        val debouncer = SelectKeyDebouncer()
        // The first press fires, and a second press 100 ms later falls inside the window and is
        // dropped.
        assertTrue(debouncer.shouldFire(key(KeyEvent.ACTION_DOWN)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(debouncer.shouldFire(key(KeyEvent.ACTION_DOWN)))

        val box = CheckBox(RuntimeEnvironment.getApplication())
        TvMenuFocus.wireSelectKey(box)
        // BUTTON_A also selects, and the resulting click toggles the CheckBox on.
        box.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A))
        assertTrue(box.isChecked)
    }
}
