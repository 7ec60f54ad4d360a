/*
 * Tests UpdateManager.checkForUpdate against the in-memory Firestore. Each test publishes a
 * document at app_updates/latest and runs the check, then drains the main looper. It then reads
 * back the latest AlertDialog or Toast that Robolectric recorded. A newer versionCode brings up a
 * dialog with the release notes, and a mandatory one cannot be dismissed. An equal code only shows
 * an "up to date" toast. The last test starts a real download from a loopback HTTP server and
 * destroys the activity before the file arrives.
 */
package com.miterix.phoenixplayer2.utils

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import androidx.fragment.app.FragmentActivity
import com.miterix.phoenixplayer2.BuildConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {

    private lateinit var activity: Activity
    // The version this build says it is: the manifest must report the same to the package manager.
    private val installedCode = BuildConfig.VERSION_CODE.toLong()

    @Before
    fun setUp() {
        // setup() takes the plain Activity through create, start and resume, so it can show
        // dialogs.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The stub's set() replaces the whole document, so no field from an earlier publish survives
     * into this one.
     */
    private fun publishAndCheck(versionCode: Long, mandatory: Boolean) {
        Firebase.firestore.collection("app_updates").document("latest").set(
            mapOf(
                "versionCode" to versionCode,
                "versionName" to "2.0",
                "releaseNotes" to "Nouvelles chaînes",
                "mandatory" to mandatory,
            )
        )
        UpdateManager.checkForUpdate(activity, silent = false)
        // Runs the work posted to the main thread, so the dialog or toast exists before the
        // assertions read it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun newerVersionIsOfferedWithItsNotesAndCanWait() {
        // installedCode + 1 is the smallest code that counts as newer.
        publishAndCheck(installedCode + 1, mandatory = false)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        val message = shadowOf(dialog).message.toString()
        // The message is passed as the failure text, so a failing run prints what the dialog
        // actually said.
        assertTrue(message, message.contains("v2.0") && message.contains("Nouvelles chaînes"))
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertTrue(shadowOf(dialog).isCancelable)
    }

    @Test
    fun mandatoryUpdateCannotBeDismissed() {
        publishAndCheck(installedCode + 1, mandatory = true)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.contains("obligatoire"))
        // A mandatory update hides the negative button and turns off cancelling, which leaves no
        // way to close the dialog without updating.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun sameVersionCountsAsUpToDate() {
        // An equal code does not count as newer: no dialog is shown, only the toast naming the
        // installed version.
        publishAndCheck(installedCode, mandatory = false)

        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Fb Stream v2.0 est déjà à jour.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadStopsWithTheScreenThatStartedIt() {
        val release = CountDownLatch(1)
        // Port 0 lets the system pick a free loopback port. The handler blocks on the latch, so
        // the download is still in progress when the screen is destroyed.
        val site = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        site.createContext("/app.apk") { ex ->
            release.await()
            // The length 3 matches the three bytes of "APK" written next.
            ex.sendResponseHeaders(200, 3)
            ex.responseBody.use { it.write("APK".toByteArray()) }
        }
        site.start()
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity = screen.get()
        // Makes the package manager report that this app may request package installs.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        Firebase.firestore.collection("app_updates").document("latest").set(
            mapOf("versionCode" to installedCode + 1, "versionName" to "2.0",
                "downloadUrl" to "http://${site.address.address.hostAddress}:${site.address.port}/app.apk")
        )
        UpdateManager.checkForUpdate(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // Pressing the positive button starts the download from the published downloadUrl.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The user leaves while the file comes down: nothing is reported to the screen that is gone.
        screen.pause().stop().destroy()
        release.countDown()
        // Forty rounds of 50 ms give the download thread about 2 s of real time. Idling the looper
        // after each round runs anything it posts back to the main thread.
        repeat(40) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // stop(0) closes the server at once, without waiting for open exchanges.
        site.stop(0)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
