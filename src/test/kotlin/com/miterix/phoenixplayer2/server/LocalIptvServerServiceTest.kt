/*
 * Runs LocalIptvServerService end to end. A test starts a PortalStandIn, opens LocalServerActivity
 * and presses its toggle, then builds the requested service with Robolectric and talks to it over
 * HTTP on loopback with OkHttp. freePort picks an unused loopback port before each test and writes
 * it with the hostname into the service's static fields. stopAll resets those fields and clears
 * the saved portals. waitFor pumps the main looper between polls, so the activity's posted updates
 * land. The last tests check the session-expiry and category-order rules directly.
 */
package com.miterix.phoenixplayer2.server

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.components.LocalServerActivity
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.db.tv.ChannelDatabase
import com.miterix.phoenixplayer2.model.Portal
import java.io.File
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.portal.PortalStandIn

/**
 * The local server's jobs, from LocalServerActivity's toggle to a browser on loopback, against the
 * portal stand-in; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class LocalIptvServerServiceTest {

    private val mac = "00:1A:79:00:00:01"
    private val loopback = InetAddress.getLoopbackAddress()
    private val app = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()
    private var portal: PortalStandIn? = null
    /**
     * Kept so teardown can destroy the service Robolectric built.
     */
    private var service: ServiceController<LocalIptvServerService>? = null
    private var port = 0

    @Before
    fun freePort() {
        // Port 0 lets the system choose a free port. The socket closes at once so the service can
        // bind it.
        port = ServerSocket(0, 1, loopback).use { it.localPort }
        LocalIptvServerService.hostname = loopback.hostAddress
        LocalIptvServerService.port = port
    }

    @After
    fun stopAll() {
        // Stops the service before the portal. hostname goes back to null, since it is shared
        // static state.
        LocalIptvServerService.stop(app)
        service?.destroy()
        portal?.stop()
        LocalIptvServerService.hostname = null
        // Clears the portals saved while the server was being prepared.
        runBlocking { PortalRepository(app).clear() }
    }

    /** Runs the main looper until [value] gives something. */
    private fun <T> waitFor(what: String, value: () -> T?): T {
        // Up to 400 rounds, each advancing the looper clock 50 ms and sleeping 25 ms.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(25)
        }
        fail("timed out waiting for $what")
        // fail always throws. This line only satisfies the return type.
        throw AssertionError()
    }

    /**
     * Opens LocalServerActivity as PinActivity's button does and presses the toggle; the service
     * it asks for is started as the system would.
     */
    private fun startFromActivity(data: JSONObject? = null): LocalServerActivity {
        // Default data unless a test supplies its own. The started server is kept in portal for
        // teardown.
        val standIn = (data?.let { PortalStandIn(it) } ?: PortalStandIn.load()).start().also { portal = it }
        val launcher = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LocalServerActivity.start(launcher, Portal(title = "Salon", url = standIn.portalUrl, macAddress = mac))
        // Builds the activity from the Intent the launcher fired, so it receives the Portal.
        val activity = Robolectric.buildActivity(LocalServerActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        assertEquals("Inactif", activity.text(R.id.tv_server_state))

        activity.findViewById<Button>(R.id.btn_server_toggle).performClick()
        // Robolectric records startService without running it, so the test builds and starts the
        // service from that Intent.
        val intent = waitFor("service start") { shadowOf(app).nextStartedService }
        service = Robolectric.buildService(LocalIptvServerService::class.java, intent).create().startCommand(0, 1)
        // Waits for the toggle to be enabled again, taken as the server being ready.
        waitFor("running state") { activity.findViewById<Button>(R.id.btn_server_toggle).takeIf { it.isEnabled } }
        return activity
    }

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The Range header is added only when one is given.
     */
    private fun get(path: String, range: String? = null): Response = http.newCall(
        Request.Builder().url("http://${loopback.hostAddress}:$port$path").apply { range?.let { header("Range", it) } }.build()
    ).execute()

    private fun json(path: String): JSONObject = get(path).use {
        // The path doubles as the failure message, so a failed assert names the endpoint.
        assertEquals(path, 200, it.code)
        JSONObject(it.body!!.string())
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    /**
     * Play tokens come from the catalogue listing, read fresh after each server start.
     */
    private fun firstMovieToken(): String =
        json("/api/vod/items?category=10").getJSONArray("items").objects().first { it.getString("title") == "Le Convoi" }.getString("playToken")

    @Test
    fun toggleStartsServerOnThisMachineAndStopsIt() {
        val activity = startFromActivity()

        assertEquals("Actif", activity.text(R.id.tv_server_state))
        // With hostname fixed to loopback, the shown address is that host and the chosen port.
        assertEquals("http://${loopback.hostAddress}:$port/", activity.text(R.id.tv_server_address))
        assertTrue(LocalIptvServerService.isRunning())
        // Prepared: token and endpoint saved with the portal, playlist imported.
        val saved = runBlocking { PortalRepository(app).getConnectedPortal() }.single { it.url == portal!!.portalUrl }
        assertTrue(saved.token.isNotBlank())
        assertTrue(saved.serverUrl.endsWith("/server/load.php"))
        // Fifteen channels are imported under the portal title Salon.
        assertEquals(15, runBlocking { ChannelDatabase.getDatabase(app).channelDao().countByPortal("Salon") })
        get("/").use { assertEquals(200, it.code) }

        // Stopping takes effect at once: state and status text are checked without any wait.
        activity.findViewById<Button>(R.id.btn_server_toggle).performClick()
        assertEquals("Inactif", activity.text(R.id.tv_server_state))
        assertEquals("Serveur arrete.", activity.text(R.id.tv_server_status))
        assertFalse(LocalIptvServerService.isRunning())
        // Listening on every interface, the address shown is one of this machine's.
        LocalIptvServerService.hostname = null
        val host = URL(LocalIptvServerService.localUrl(app)).host
        assertTrue(host, host == "localhost" || NetworkInterface.getByInetAddress(InetAddress.getByName(host)) != null)
        // A refused connection shows the port is closed. Connecting successfully fails the test.
        try {
            Socket().use { it.connect(InetSocketAddress(loopback, port), 1000) }
            fail("port $port still open")
        } catch (_: ConnectException) {
        }
    }

    @Test
    fun browserBrowsesAndPlaysCatalogue() {
        startFromActivity()

        get("/").use { assertTrue(it.header("Content-Type")!!.startsWith("text/html")); assertTrue(it.body!!.string().contains("<video")) }
        val live = json("/api/live/categories")
        assertEquals(15, live.getInt("totalChannels"))
        val channels = json("/api/live/channels?category=1").getJSONArray("channels").objects()
        // Category 1 holds 12 of the 15 channels.
        assertEquals(12, channels.size)
        val info = channels.first { it.getString("name") == "Info Continue" }

        val genres = json("/api/vod/categories").getJSONArray("categories").objects()
        // The VOD genre list starts with an all-categories entry.
        assertEquals(listOf("Toutes les catégories", "Action", "Comédie"), genres.map { it.getString("title") })
        val movies = json("/api/vod/items?category=10").getJSONArray("items").objects()
        assertEquals(setOf("Le Convoi", "Dernier Saut", "Course Folle"), movies.map { it.getString("title") }.toSet())

        val series = json("/api/series/items?category=20").getJSONArray("items").objects().single()
        assertEquals("Les Phares", series.getString("title"))
        val seasons = json("/api/series/detail?id=${series.getString("id")}").getJSONArray("seasons").objects()
        // Series detail groups episodes by season, 3 then 2.
        assertEquals(listOf(3, 2), seasons.map { it.getJSONArray("episodes").length() })

        // Resolve returns a proxyUrl on this server. Fetching its first 100 bytes checks partial
        // content.
        val resolved = json("/api/vod/resolve?token=${firstMovieToken()}")
        get(resolved.getString("proxyUrl"), "bytes=0-99").use {
            assertEquals(206, it.code)
            // Content-Range reports the full length, 16044.
            assertEquals("bytes 0-99/16044", it.header("Content-Range"))
            val bytes = it.body!!.bytes()
            assertEquals(100, bytes.size)
            assertEquals("RIFF", String(bytes, 0, 4, Charsets.ISO_8859_1))
        }

        // Past the first link's end the relay goes on with a new one.
        get("/stream/live/${info.getLong("id")}").use {
            assertEquals("video/mp2t", it.header("Content-Type"))
            val bytes = it.body!!.source().readByteArray(20_000)
            // Reading 20 000 bytes runs past one 16044-byte file. A second RIFF header at offset
            // 16044 means the relay opened the next link right after the first one ended.
            assertEquals(16044, String(bytes, Charsets.ISO_8859_1).indexOf("RIFF", 1))
        }

        get(info.getString("logo")).use {
            // The logo URL from the channel list is served with the PNG signature bytes.
            assertEquals("image/png", it.header("Content-Type"))
            assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), it.body!!.bytes().copyOf(4))
        }
    }

    @Test
    fun vodRangesAreCutFromTheWholeFile() {
        startFromActivity()
        val path = "/stream/vod/${firstMovieToken()}"
        val whole = get(path).use {
            assertEquals(200, it.code)
            // A plain request returns the whole file and advertises byte ranges.
            assertEquals("bytes", it.header("Accept-Ranges"))
            it.body!!.bytes()
        }
        assertEquals(16044, whole.size)
        assertEquals(16044L, json("/api/vod/resolve?token=${path.substringAfterLast('/')}").getLong("contentLength"))

        // The suffix -44 is the last 44 bytes, 16000..16043. An end past the file, 99999, is cut
        // to 16043.
        for ((range, expected) in listOf("bytes=100-199" to 100..199, "bytes=-44" to 16000..16043, "bytes=16000-99999" to 16000..16043)) {
            get(path, range).use {
                assertEquals(range, 206, it.code)
                assertEquals(range, "bytes ${expected.first}-${expected.last}/16044", it.header("Content-Range"))
                assertArrayEquals(range, whole.copyOfRange(expected.first, expected.last + 1), it.body!!.bytes())
            }
        }
        get(path, "bytes=16044-").use {
            assertEquals(416, it.code)
            assertEquals("bytes */16044", it.header("Content-Range"))
        }
    }

    @Test
    fun sessionsExpireFortyFiveMinutesAfterLastUse() {
        // The cutoff is 45 minutes before now. Sessions used at or after it are kept.
        val cutoff = System.currentTimeMillis() - 45 * 60_000L
        val sessions = ConcurrentHashMap(
            mapOf(
                "old" to LocalIptvWebCatalog.VodPlaySession("cmd", "Ancien", lastUsedAt = cutoff - 1),
                "edge" to LocalIptvWebCatalog.VodPlaySession("cmd", "Limite", lastUsedAt = cutoff),
                // A 90-minute film streamed on one connection since an hour can still seek.
                "film" to LocalIptvWebCatalog.VodPlaySession("cmd", "Film", durationSec = 90 * 60L, lastUsedAt = cutoff - 15 * 60_000L),
                "new" to LocalIptvWebCatalog.VodPlaySession("cmd", "Récent"),
            )
        )
        // old, 1 ms before the cutoff, goes. edge, exactly at it, stays. film stays although last
        // used 60 minutes ago, so its 90-minute duration lengthens its allowance. new relies on
        // the constructor's default lastUsedAt.
        sessions.entries.removeIf(SessionExpiryPredicate(cutoff))
        assertEquals(setOf("edge", "film", "new"), sessions.keys)

        // A film watched past 45 minutes keeps its token while the player asks for it.
        val catalog = LocalIptvWebCatalog(app, Portal(), { emptyList() })
        val token = catalog.registerVodPlay("cmd", "Film")
        val session = catalog.vodSession(token)!!
        // Each successful lookup counts as use. Going back 40 minutes twice still passes, because
        // each gap since the last lookup is under 45. The final 46-minute gap expires the session.
        session.lastUsedAt -= 40 * 60_000L
        assertNotNull(catalog.vodSession(token))
        session.lastUsedAt -= 40 * 60_000L
        assertNotNull(catalog.vodSession(token))
        session.lastUsedAt -= 46 * 60_000L
        assertNull(catalog.vodSession(token))

        // Unknown tokens get 404 from both resolve and stream.
        startFromActivity()
        get("/api/vod/resolve?token=unknown").use { assertEquals(404, it.code) }
        get("/stream/vod/unknown").use { assertEquals(404, it.code) }
    }

    @Test
    fun categoriesPutArabicThenFrenchFirstThenTitlesIgnoringCase() {
        val data = JSONObject(File(PortalStandIn.DATA_FILE).readText())
        // Replaces the live genres with four titles mixing case and prefixes.
        data.put("genres", JSONArray(listOf("Zapping", "action", "FR | Films", "AR | News").mapIndexed { i, title ->
            JSONObject().put("id", "${i + 1}").put("title", title)
        }))
        // Adds a channel numbered 16 in genre 4, AR | News.
        data.getJSONArray("channels").put(JSONObject().put("id", "401").put("name", "Zap").put("number", "16").put("genre", "4"))
        // Replaces the VOD categories with two titles that differ in case.
        data.put("vod_categories", JSONArray().put(JSONObject().put("id", "10").put("title", "Zombies")).put(JSONObject().put("id", "11").put("title", "animation")))
        startFromActivity(data)

        val live = json("/api/live/categories").getJSONArray("categories").objects().map { it.getString("title") }
        // After the all entry come the AR-prefixed title, then the FR-prefixed one, then the rest
        // by title ignoring case, so action comes before Zapping.
        assertEquals(listOf("Toutes", "AR | News", "FR | Films", "action", "Zapping"), live)
        val vod = json("/api/vod/categories").getJSONArray("categories").objects().map { it.getString("title") }
        // animation before Zombies shows that case is ignored here too.
        assertEquals(listOf("Toutes les catégories", "animation", "Zombies"), vod)
    }
}
