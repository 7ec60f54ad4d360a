/*
 * Runs TvActivity and the InputService session against a PortalStandIn server, with the playlist
 * imported through ConnectManager and the connected portal saved as the repository's only entry.
 * The activity tests read its fields and TvViewModel to follow the current channel and the
 * favourite and lock lists that the colour keys change. The service test installs a global
 * CookieHandler that records the stream request the player makes, and the finally block clears it
 * again. PortalRepository is cleared before each import and after each test, so tests do not see
 * each other's portals.
 */
package com.miterix.phoenixplayer2.components

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.miterix.phoenixplayer2.InputService
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.db.StateListener
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.db.tv.ChannelDatabase
import com.miterix.phoenixplayer2.db.tv.buildLocalChannelUri
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.model.enums.MacType
import com.miterix.phoenixplayer2.utils.UserPrefs
import com.miterix.phoenixplayer2.viewmodel.TvViewModel
import java.net.CookieHandler
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.portal.PortalStandIn

/** Live TV through the TV input: TvActivity and InputService against the portal stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class TvInputTest {

    private val mac = "00:1A:79:00:00:01"
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var standIn: PortalStandIn

    @Before
    fun startPortal() {
        // A fresh server for each test, stopped after it.
        standIn = PortalStandIn.load().start()
    }

    /** Leaves no connected portal behind for the tests that run next in this process. */
    @After
    fun stopPortal() {
        standIn.stop()
        runBlocking { PortalRepository(context).clear() }
    }

    /** Imports the stand-in's playlist as LoadFragment does, saving the connected portal as the only one. */
    private fun importPortal(title: String): Portal = runBlocking {
        val repository = PortalRepository(context)
        // Cleared first, so after the import the repository holds just this portal when TvActivity
        // starts.
        repository.clear()
        var connected: Portal? = null
        val added = Portal(title = title, url = standIn.portalUrl, macType = MacType.Custom, macAddress = mac)
        ConnectManager(added.serverUrl, added.macAddress, added.token).insert(context, added, object : StateListener {
            // Saved only once connected, so the stored row carries the connection data.
            override suspend fun onConnect(portal: Portal) { repository.insert(portal); connected = portal }
            override fun onStatus(message: String) {}
            override fun onProgress(percent: Int) {}
            override fun onStarted() {}
            override fun onFinish() {}
        })
        connected!!
    }

    /** Runs the main looper until [done] holds: Room, LiveData and the portal answer from other threads. */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs queued main-looper tasks so LiveData and toasts posted from other threads are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Sends key down alone, then idles so the activity's reaction is applied before the caller
     * checks.
     */
    private fun press(activity: TvActivity, keyCode: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Checks that TvActivity mirrors TvViewModel's current channel and group, and follows them
     * when both are set to a channel of another group.
     */
    @Test
    fun tvActivityShowsTheChannelOfItsViewModel() {
        importPortal("TV salon")
        val activity = Robolectric.buildActivity(TvActivity::class.java).setup().get()
        // ViewModelProvider on the activity returns the instance the activity itself uses, which
        // is why assertSame can hold.
        val viewModel = ViewModelProvider(activity)[TvViewModel::class.java]
        waitUntil { activity.mCurrentChannel != null }

        val first = viewModel.currentChannel.value!!
        assertSame(first, activity.mCurrentChannel)
        assertEquals(viewModel.currentGroupId.value, activity.mCurrentGroupId)
        assertEquals(first.genreId, activity.mCurrentGroupId)
        val name = activity.findViewById<TextView>(R.id.channel_name)
        assertEquals(first.displayName, name.text.toString())
        assertEquals(first.displayNumber, activity.findViewById<TextView>(R.id.channel_number).text.toString())

        // Needs at least two groups; first throws NoSuchElementException otherwise.
        val (otherGroup, otherChannels) = activity.listViewModel.channelsMap.entries.first { it.key != first.genreId }
        // LiveData setValue notifies active observers at once on the main thread, so the
        // assertions below need no wait.
        viewModel.currentGroupId.value = otherGroup
        viewModel.currentChannel.value = otherChannels.first()
        assertEquals(otherGroup, activity.mCurrentGroupId)
        assertEquals(otherChannels, activity.listViewModel.channels.value)
        assertSame(otherChannels.first(), activity.mCurrentChannel)
        assertEquals(otherChannels.first().displayName, name.text.toString())
    }

    /**
     * Green toggles the current channel's favourite and yellow its lock; unlocking asks the PIN
     * set here before the activity starts.
     */
    @Test
    fun colourKeysToggleFavouriteAndLockOfTheCurrentChannel() {
        importPortal("TV chambre")
        UserPrefs.setAdultAccessPin(context, "2468")
        val activity = Robolectric.buildActivity(TvActivity::class.java).setup().get()
        waitUntil { activity.mCurrentChannel != null }
        val id = activity.mCurrentChannel!!.id
        val favoriteIcon = activity.findViewById<View>(R.id.channel_favorite)
        val lockIcon = activity.findViewById<View>(R.id.channel_lock)
        assertEquals(View.GONE, favoriteIcon.visibility)

        press(activity, KeyEvent.KEYCODE_PROG_GREEN)
        // The lists update asynchronously after the key, so the test polls before checking the
        // icon.
        waitUntil { activity.mFavoriteList.any { it.channelId == id } }
        assertEquals(View.VISIBLE, favoriteIcon.visibility)
        press(activity, KeyEvent.KEYCODE_PROG_GREEN)
        waitUntil { activity.mFavoriteList.none { it.channelId == id } }
        assertEquals(View.GONE, favoriteIcon.visibility)

        // Locking needs no PIN.
        press(activity, KeyEvent.KEYCODE_PROG_YELLOW)
        waitUntil { activity.mLockedList.any { it.channelId == id } }
        assertEquals(View.VISIBLE, lockIcon.visibility)
        assertNull(activity.findViewById(R.id.parental_input_text))

        // Unlocking asks the parental PIN; a wrong one is refused and the channel stays locked.
        press(activity, KeyEvent.KEYCODE_PROG_YELLOW)
        val pin = activity.findViewById<EditText>(R.id.parental_input_text)
        pin.setText("1357")
        activity.findViewById<Button>(R.id.parental_positive_button).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Code incorrect", ShadowToast.getTextOfLatestToast())
        // A wrong code empties the field and leaves the dialog open for another try.
        assertEquals("", pin.text.toString())
        assertTrue(activity.mLockedList.any { it.channelId == id })

        pin.setText("2468")
        activity.findViewById<Button>(R.id.parental_positive_button).performClick()
        waitUntil { activity.mLockedList.none { it.channelId == id } }
        assertEquals(View.GONE, lockIcon.visibility)
        assertNull(activity.findViewById(R.id.parental_input_text))
    }

    /**
     * What the JVM's HttpURLConnection under ExoPlayer's data source sends: it shows the
     * CookieHandler each request's URI and headers (Cookie and Authorization left out).
     */
    private class StreamRequests : CookieHandler() {
        /**
         * Concurrent map, because the player's loading thread writes while the test thread reads.
         */
        val seen = java.util.concurrent.ConcurrentHashMap<URI, Map<String, List<String>>>()
        override fun get(uri: URI, requestHeaders: Map<String, List<String>>): Map<String, List<String>> {
            // Only stream paths are recorded, so portal API calls are ignored.
            if (uri.path.startsWith("/media/")) seen[uri] = requestHeaders
            // Returns no cookies, so nothing is added to the request.
            return emptyMap()
        }
        override fun put(uri: URI, responseHeaders: Map<String, List<String>>) {}
    }

    /**
     * Tunes an InputService session to Sport 1 and checks the stream URL and headers the player
     * then requests.
     */
    @Test
    fun inputServiceSessionPlaysTheResolvedLinkOfATunedChannel() {
        val portal = importPortal("TV entrée")
        // Channels are stored under the portal title, so the title given to importPortal must
        // match.
        val channel = runBlocking { ChannelDatabase.getDatabase(context).channelDao().getByPortal("TV entrée") }
            .first { it.displayName == "Sport 1" }
        val requests = StreamRequests()
        // The handler is process-wide; the finally block clears it so other tests do not record
        // into it.
        CookieHandler.setDefault(requests)
        try {
            val service = Robolectric.setupService(InputService::class.java)
            val session = service.onCreateSession("com.miterix.phoenixplayer2/.InputService")
            assertTrue(session.onTune(buildLocalChannelUri(channel.id)))
            waitUntil { requests.seen.isNotEmpty() }

            val (uri, headers) = requests.seen.entries.first()
            // The query is compared apart, since the play token differs on each run.
            assertEquals("${standIn.baseUrl}/media/live/103.wav", "${uri.scheme}://${uri.authority}${uri.path}")
            assertTrue(uri.query.startsWith("play_token="))
            assertTrue(headers.getValue("User-Agent").single().contains("MAG200"))
            assertEquals("Model: MAG250; Link: WiFi", headers.getValue("X-User-Agent").single())
            assertEquals("${standIn.baseUrl}/stalker_portal/c/", headers.getValue("Referer").single())
            // The imported portal carries a token; it cannot be checked in the headers because the
            // handler is not shown Authorization.
            assertTrue(portal.token.isNotBlank())
            session.onRelease()
        } finally {
            CookieHandler.setDefault(null)
        }
    }
}
