/*
 * Starts PlayerActivity the way the app does, from a caller activity's start intent, and checks
 * its channel switching, guide category list and error retry timing. startPlayer and channel build
 * the inputs, and key presses and clicks go straight to the activity. The main looper is run by
 * hand, so posted work and timed retries happen when the test says. The retry test plays from a
 * loopback HTTP server that answers with non-media bytes, so every prepare fails the same way.
 */
package com.miterix.phoenixplayer2.components

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerView
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.model.Channel
import com.miterix.phoenixplayer2.model.Portal
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The rules the live player rests on: zapping around the list, the guide's category order, the retry window. */
@RunWith(RobolectricTestRunner::class)
class LiveRulesTest {

    /**
     * The channel number is the id as text; genreId ties the channel to a category key in the maps
     * passed to the player.
     */
    private fun channel(id: Long, name: String, genre: String, url: String? = null) =
        Channel(number = id.toString(), name = name, id = id, rawData = Channel.InternalProviderData().apply {
            videoUrl = url
            genreId = genre
        })

    /**
     * PlayerActivity.start only fires an intent from the caller; that intent is captured and used
     * to build and set up the player. The list must not be empty, and its first channel needs a
     * genreId, which is passed as the starting category.
     */
    private fun startPlayer(portal: Portal, list: List<Channel>, index: Int, map: Map<String, List<Channel>>, names: Map<String, String>): PlayerActivity {
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PlayerActivity.start(caller, portal, ArrayList(list), index, list.first().genreId!!, HashMap(map), HashMap(names))
        return Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    @Test
    fun zapWrapsAroundAndTheGuideListsArabicThenFrenchThenByName() {
        // Category ids with their display names; "arabic" is an id here, not a name.
        val names = mapOf("1" to "Sport", "2" to "FR| Cinéma", "3" to "AR-News", "4" to "arts", "arabic" to "Dunya", "5" to "Français Info")
        // The category at position i gets i + 1 channels with ids from 100·i. For example, "4" at
        // position 3 holds 4-0 to 4-3, with ids 300 to 303.
        val map = names.keys.mapIndexed { i, id -> id to (0..i).map { channel(100L * i + it, "$id-$it", id) } }.toMap()
        val list = map.getValue("4")
        val player = startPlayer(Portal(title = "Règles"), list, 0, map, names)
        val name = { player.findViewById<TextView>(R.id.tv_player_channel_name).text.toString() }
        // Keys go to onKeyDown directly, then the looper runs so the channel-name view is updated
        // before it is read.
        val press = { code: Int -> player.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code)); ShadowLooper.idleMainLooper() }

        assertEquals("4-0", name())
        // UP keys step back and DOWN keys step forward, both wrapping: back from index 0 of four
        // channels lands on 3, and forward from 3 returns to 0.
        press(KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals("4-3", name())
        press(KeyEvent.KEYCODE_PAGE_DOWN)
        assertEquals("4-0", name())
        press(KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals("4-1", name())
        press(KeyEvent.KEYCODE_PAGE_UP)
        assertEquals("4-0", name())

        player.findViewById<View>(R.id.btn_guide).performClick()
        ShadowLooper.idleMainLooper()
        val rows = texts(player.findViewById(R.id.guide_categories))
        // Each category's name is followed by its channel count, e.g. Dunya holds 5 and Sport 1.
        assertEquals(listOf("AR-News", "3", "Dunya", "5", "Français Info", "6", "FR| Cinéma", "2", "arts", "4", "Sport", "1"), rows)
        // Six categories, and four channels: the size of the list being played.
        assertEquals("6 cat.  •  4 chaînes", player.findViewById<TextView>(R.id.tv_guide_subtitle).text.toString())

        // A one-channel list stays on its channel.
        val single = startPlayer(Portal(title = "Règles"), map.getValue("1"), 0, map, names)
        single.onKeyDown(KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN))
        ShadowLooper.idleMainLooper()
        assertEquals("1-0", single.findViewById<TextView>(R.id.tv_player_channel_name).text.toString())
    }

    @Test
    fun playerErrorRetriesOncePerChannelWithinTenSeconds() {
        // A stream server whose answer is no media: every prepare ends in a player error.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // The request itself succeeds with status 200, so the error comes from the content
            // rather than the connection.
            createContext("/") { exchange ->
                val body = "no media here".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val list = listOf(channel(1, "Une", "1", "$base/live/1.ts"), channel(2, "Deux", "1", "$base/live/2.ts"))
            val portal = Portal(title = "Erreurs", url = "$base/c/", serverUrl = "$base/portal.php", macAddress = "00:1A:79:00:00:01")
            val activity = startPlayer(portal, list, 0, mapOf("1" to list), mapOf("1" to "Test"))
            val overlay = activity.findViewById<View>(R.id.loading_overlay)
            val status = activity.findViewById<TextView>(R.id.tv_loading_status)
            val error = activity.findViewById<TextView>(R.id.tv_error)
            // The player must already be attached once setup() returns.
            val exo = activity.findViewById<PlayerView>(R.id.player_view).player!!

            // First error on a channel: retry after 1.5 s. Second within 10 s: the error stays.
            waitUntil { exo.playerError != null && overlay.visibility == View.VISIBLE }
            assertEquals("Nouvelle tentative…", status.text.toString())
            // Advancing the looper clock by 1.5 s fires the scheduled retry. Its failure then
            // leaves the overlay hidden and the error shown.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
            waitUntil { exo.playerError != null && overlay.visibility == View.GONE }
            // Two more seconds bring no further retry, and the overlay stays hidden.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            assertEquals(View.GONE, overlay.visibility)
            assertEquals(View.VISIBLE, error.visibility)
            assertEquals(true, error.text.startsWith("⚠  Impossible de lire le flux"))

            // Another channel gets its own retry.
            activity.findViewById<View>(R.id.btn_ch_next).performClick()
            waitUntil { exo.playerError != null && overlay.visibility == View.VISIBLE && status.text.toString() == "Nouvelle tentative…" }
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
            waitUntil { exo.playerError != null && overlay.visibility == View.GONE }

            // Ten seconds later the same channel is retried again.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
            // prepare() is called by hand on the same channel; with its earlier retry now over 10
            // s old, the overlay and retry status come back.
            exo.prepare()
            waitUntil { exo.playerError != null && overlay.visibility == View.VISIBLE && status.text.toString() == "Nouvelle tentative…" }
        } finally {
            server.stop(0)
        }
    }

    /** Runs the main looper until [done] holds, moving the clock on 10 ms a turn so the player's own loop runs. */
    private fun waitUntil(done: () -> Boolean) {
        // The 20 s deadline uses wall-clock time because loading runs on real threads; check
        // throws IllegalStateException once it passes.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            // The real sleep gives those threads time to deliver their result to the looper.
            Thread.sleep(20)
        }
    }

    /**
     * Collects the texts of visible TextViews depth-first in child order; hidden views and other
     * view types add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
