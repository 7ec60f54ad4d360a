/*
 * Runs ConnectManager against a PortalStandIn HTTP server that is started on a free loopback port
 * before each test and stopped after it. The tests cover a full import into the channel database
 * with its listener calls, and an import that fails on an empty channel list. They also cover
 * finding the endpoint and token for a MAC, the errors for an unknown MAC and a closed port, links
 * for live, movie and episode streams, and reads of the VOD and series catalogues. Expected
 * titles, counts and the expiry date come from the data the server loads.
 */
package com.miterix.phoenixplayer2.api

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.miterix.phoenixplayer2.db.StateListener
import com.miterix.phoenixplayer2.db.tv.TvRepository
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.model.enums.MacType
import com.miterix.phoenixplayer2.utils.UserPrefs
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.portal.PortalStandIn

/** The portal jobs, run from their start against the portal stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
class ConnectManagerTest {

    /**
     * The MAC the server's data answers with a token. The failure test uses a different one.
     */
    private val mac = "00:1A:79:00:00:01"
    private lateinit var portal: PortalStandIn

    /**
     * Each test gets a fresh server, so no state carries over between tests.
     */
    @Before
    fun startPortal() {
        portal = PortalStandIn.load().start()
    }

    @After
    fun stopPortal() = portal.stop()

    /** A listener that writes down what it hears. */
    private class Recorder : StateListener {
        // Events keep their call order, so the import test can check that started comes first and
        // finish last.
        val events = mutableListOf<String>()
        val progress = mutableListOf<Int>()
        var connected: Portal? = null
        override suspend fun onConnect(portal: Portal) { connected = portal; events += "connect" }
        override fun onStatus(message: String) { events += "status" }
        override fun onProgress(percent: Int) { progress += percent }
        override fun onStarted() { events += "started" }
        override fun onFinish() { events += "finish" }
    }

    @Test
    fun importsPlaylistIntoChannelDatabase() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val added = Portal(title = "Salon", url = portal.portalUrl, macType = MacType.Custom, macAddress = mac)
        val recorder = Recorder()

        // insert runs the import with the recorder as its listener. The assertions below check the
        // calls it received and what it stored.
        ConnectManager(added.serverUrl, added.macAddress, added.token).insert(context, added, recorder)

        assertEquals("started", recorder.events.first())
        assertEquals("finish", recorder.events.last())
        assertTrue(recorder.events.containsAll(listOf("connect", "status")))
        // Progress never goes down: the sorted list must equal the list as reported, and its last
        // value must be 100.
        assertEquals(recorder.progress.sorted(), recorder.progress)
        assertEquals(100, recorder.progress.last())
        val connected = recorder.connected!!
        // The connected portal must carry the load.php endpoint, a token, the expiry date and the
        // connected flag. The playlist cache must also be marked for this portal's key.
        assertTrue(connected.serverUrl.endsWith("/stalker_portal/server/load.php"))
        assertTrue(connected.token.isNotBlank())
        assertEquals("31/12/2030", connected.expDate)
        assertTrue(connected.isConnected)
        assertTrue(UserPrefs.isPlaylistCachedFor(context, UserPrefs.portalKey(added.title, added.url)))

        // The repository looks channels up by portal name, here the title given to the Portal.
        val repository = TvRepository(context, portalName = "Salon")
        repository.load()
        val byGenre = repository.getChannelsMap()
        assertEquals(setOf("1", "2", "3"), byGenre.keys)
        // Genre 1 holds 12 channels: a full page of 10, then a page of 2.
        assertEquals(12, byGenre.getValue("1").size)
        val first = byGenre.getValue("1").first { it.displayName == "Info Continue" }
        // The stored videoUrl is the raw portal cmd, not a resolved link.
        assertEquals("ffmpeg http://localhost/ch/101_", first.videoUrl)
        assertEquals("FR | Infos & Sport", first.genreTitle)
        assertEquals("${portal.baseUrl}/stalker_portal/misc/logos/320/101.png", first.logo)
    }

    @Test
    fun importWithoutChannelsFails() = runBlocking {
        // A copy of the server's data file with its channels replaced by an empty array, served
        // from a second server.
        val empty = JSONObject(java.io.File(PortalStandIn.DATA_FILE).readText()).put("channels", JSONArray())
        val emptyPortal = PortalStandIn(empty).start()
        try {
            val added = Portal(title = "Vide", url = emptyPortal.portalUrl, macAddress = mac)
            ConnectManager().insert(RuntimeEnvironment.getApplication(), added, Recorder())
            // fail throws AssertionError, an Error rather than an Exception, so it passes through
            // the catch below. The finally block stops the second server in every case.
            fail("import of an empty portal succeeded")
        } catch (e: Exception) {
            assertTrue(e.message!!, e.message!!.contains("No channels"))
        } finally {
            emptyPortal.stop()
        }
    }

    @Test
    fun checksNewPortal() = runBlocking {
        val finder = ConnectManager(portal.portalUrl, mac, "")
        // getServerUrl turns the portal URL into that server's load.php endpoint.
        val endpoint = finder.getServerUrl(portal.portalUrl)
        assertEquals("${portal.baseUrl}/stalker_portal/server/load.php", endpoint)
        val token = finder.getToken(endpoint, mac)
        assertTrue(token.isNotBlank())
        assertEquals("31/12/2030", ConnectManager(endpoint, mac, token).getMainInfo().expDate)
    }

    @Test
    fun unknownMacAndSilentPortFail() = runBlocking {
        val finder = ConnectManager()
        // An endpoint is found even for this MAC, but the token request fails because the data
        // does not know it.
        val endpoint = finder.getServerUrl(portal.portalUrl, "00:1A:79:99:99:99")
        assertErrorContains("access token") { finder.getToken(endpoint, "00:1A:79:99:99:99") }

        val loopback = InetAddress.getLoopbackAddress()
        // Binding port 0 picks a free port, and closing the socket at once leaves a port where
        // nothing listens.
        val silentPort = ServerSocket(0, 1, loopback).use { it.localPort }
        assertErrorContains("Unable to reach") { finder.getServerUrl("http://${loopback.hostAddress}:$silentPort/c/") }
    }

    @Test
    fun resolvesLiveVodAndSeriesStreams() = runBlocking {
        val manager = ConnectManager(portal.portalUrl, mac, "")
        // Every link is sanitised, and the live one also has localhost replaced.
        val live = manager.replaceLocalhostUrl(ConnectManager.sanitizeStreamUrl(manager.createLink("ffmpeg http://localhost/ch/103_")!!))
        val movie = ConnectManager.sanitizeStreamUrl(manager.createVodLink(manager.getVodItems("10", 0, 500, "p", 0).first().cmd)!!)
        val nested = manager.getSeriesEpisodesNested("901").first { it.seasonNumber == 2 && it.episodeNumber == 2 }
        // An episode cmd splits at "||" into the season cmd and the episode key passed to
        // createSeriesLink.
        val episode = ConnectManager.sanitizeStreamUrl(manager.createSeriesLink(nested.cmd.substringBefore("||"), nested.cmd.substringAfter("||"))!!)

        // Each URL must pass isPlayableUrl. Fetched with the playback headers, it must return 200
        // and a WAV body whose first four bytes are RIFF.
        for (url in listOf(live, movie, episode)) {
            assertTrue(url, ConnectManager.isPlayableUrl(url, manager.portalEndpoint))
            val connection = URL(url).openConnection() as HttpURLConnection
            manager.playbackHttpHeaders(url).forEach { (name, value) -> connection.setRequestProperty(name, value) }
            assertEquals(200, connection.responseCode)
            assertEquals("audio/wav", connection.contentType)
            assertEquals("RIFF", String(connection.inputStream.use { it.readBytes() }.copyOf(4)))
        }
        // An unknown channel cmd yields null rather than an exception.
        assertEquals(null, manager.createLink("ffmpeg http://localhost/ch/999_"))
    }

    @Test
    fun readsCatalogues() = runBlocking {
        val manager = ConnectManager(portal.portalUrl, mac, "")
        // Categories are compared as pairs of id and item count, and item titles in the order the
        // server gives them.
        assertEquals(listOf("10" to 3, "11" to 2), manager.getVodCategories().map { it.id to it.count })
        assertEquals(listOf("Le Convoi", "Dernier Saut", "Course Folle"), manager.getVodItems("10", 0, 500, "p", 0).map { it.title })
        assertEquals(listOf("20", "21"), manager.getSeriesCategories().map { it.id })
        assertEquals(listOf("901"), manager.getSeriesItems("20", 0).map { it.id })

        val seasons = manager.getSeriesSeasons("901")
        assertEquals(listOf(1, 2), seasons.map { it.number })
        assertEquals(listOf(1, 2, 3), manager.getSeriesEpisodesForSeason("901", seasons[0]).map { it.episodeNumber })
        assertEquals(listOf(1, 2), manager.getSeriesEpisodes("901", 2).map { it.episodeNumber })
        assertEquals(5, manager.getSeriesEpisodesAll("901").size)
        // Episode ids read as the series id, a colon, then season_episode.
        assertEquals(listOf("901:1_1", "901:1_2", "901:1_3", "901:2_1", "901:2_2"), manager.getSeriesEpisodesNested("901").map { it.id })
    }

    /**
     * The AssertionError from fail is not an Exception, so a block that does not throw fails the
     * test. Any Exception it throws must contain text in its message.
     */
    private suspend fun assertErrorContains(text: String, block: suspend () -> Unit) {
        try {
            block()
            fail("no error, expected \"$text\"")
        } catch (e: Exception) {
            assertTrue(e.message!!, e.message!!.contains(text))
        }
    }
}
