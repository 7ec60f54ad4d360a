/*
 * Starts TrialExpiredActivity from the intent its start() queues on a plain activity and checks
 * that its contact button carries the expected label, that a D-pad centre key on it opens the
 * contact address with ACTION_VIEW, and that the website button opens the site. Only one key down
 * is sent, after the looper has been moved past the debounce window.
 */
package com.miterix.phoenixplayer2.components

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.KeyEvent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import com.miterix.phoenixplayer2.R

@RunWith(RobolectricTestRunner::class)
class TrialExpiredActivityTest {

    @Test
    fun trialOverScreenSendsTheContactAddresses() {
        val app = RuntimeEnvironment.getApplication()
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Building the activity from the queued intent means it gets exactly what start() put in
        // it.
        TrialExpiredActivity.start(caller)
        val started = shadowOf(caller).nextStartedActivity
        val activity = Robolectric.buildActivity(TrialExpiredActivity::class.java, started).setup().get()
        val whatsapp = activity.findViewById<TextView>(R.id.btn_trial_whatsapp)
        assertEquals(app.getString(R.string.trial_contact_whatsapp), whatsapp.text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the OK-key debounce window from boot
        // Only ACTION_DOWN is dispatched; that alone starts the chat intent.
        whatsapp.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("https://wa.me/10000000000", chat.dataString)

        // The website button reacts to a plain click, not only to the key.
        activity.findViewById<TextView>(R.id.btn_trial_website).performClick()
        assertEquals("https://www.vendor.example/", shadowOf(activity).nextStartedActivity.dataString)
    }
}
