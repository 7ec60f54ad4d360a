/*
 * Checks, under Robolectric, the helper rules the portal code relies on. These are the zone-offset
 * arithmetic in TimeUtils and, on ConnectManager, stream-URL cleanup, playability checks and
 * flexible integer reading. It also checks that Channel and Portal values keep their fields
 * through the local database. Each test builds its own inputs; the last one writes through
 * PortalRepository and reads the rows back.
 */
package com.miterix.phoenixplayer2.api

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.db.tv.toChannel
import com.miterix.phoenixplayer2.db.tv.toEntity
import com.miterix.phoenixplayer2.model.Channel
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.model.enums.EPGMode
import com.miterix.phoenixplayer2.model.enums.EPGOffset
import com.miterix.phoenixplayer2.model.enums.GroupChannelNumbering
import com.miterix.phoenixplayer2.model.enums.MacType
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the portal jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class PortalRulesTest {

    @Test
    fun timeDifferenceIsTheGapBetweenTheZonesOffsets() {
        // The Asia/Kolkata zone runs at UTC+5:30 with no daylight saving, so the gap is 5.5 h ×
        // 3,600,000 ms = 19,800,000 ms. Here the second zone is ahead of the first and the result
        // is positive.
        assertEquals(19_800_000L, TimeUtils.calculateTimeDifferenceInMillis("UTC", "Asia/Kolkata"))
    }

    @Test
    fun sanitizeStreamUrlDropsThePlayerWord() {
        // A leading player word, in either case and with digits allowed, is cut off together with
        // its space, and surrounding or repeated whitespace goes too. A value with no space, as in
        // the last case, comes back unchanged.
        assertEquals("http://tv.example/live/1.ts", ConnectManager.sanitizeStreamUrl("ffmpeg http://tv.example/live/1.ts"))
        assertEquals("http://tv.example/a", ConnectManager.sanitizeStreamUrl("  auto   http://tv.example/a "))
        assertEquals("http://tv.example/b", ConnectManager.sanitizeStreamUrl("FFRT3 http://tv.example/b"))
        assertEquals("eyJzZWFzb24iOjF9", ConnectManager.sanitizeStreamUrl("eyJzZWFzb24iOjF9"))
    }

    @Test
    fun isPlayableUrlRejectsPlaceholdersAndTheApi() {
        // The portal's API address, which the playability check compares candidate URLs against.
        val remote = "http://portal.example/stalker_portal/server/load.php"
        assertTrue(ConnectManager.isPlayableUrl("http://cdn.example/live/1.ts?t=1", remote))
        assertTrue(ConnectManager.isPlayableUrl("rtmp://cdn.example/app/stream", remote))
        // Rejected here: a localhost address while the portal is remote, and an address on the
        // portal's own PHP endpoint. A bare path with no scheme is also rejected, as is a value
        // still carrying a player word, so callers must sanitize before checking.
        assertFalse(ConnectManager.isPlayableUrl("http://localhost/ch/101_", remote))
        assertFalse(ConnectManager.isPlayableUrl("http://portal.example/portal.php?type=itv", remote))
        assertFalse(ConnectManager.isPlayableUrl("/media/501.mpg", remote))
        assertFalse(ConnectManager.isPlayableUrl("ffmpeg http://cdn.example/1.ts", remote))
        // A portal on this machine serves its own streams on localhost.
        assertTrue(ConnectManager.isPlayableUrl("http://localhost:8089/media/live/1.wav", "http://localhost:8089/portal.php"))
    }

    @Test
    fun optIntFlexibleReadsNumbersAndNumericText() {
        // optIntFlexible tries the keys in order and returns the first value that reads as an
        // integer, whether stored as a number or as text with spaces around it. Absent and
        // non-numeric keys are skipped. In the third case, "missing" is absent, "name" holds "x",
        // and "ch_number" holds " 12 ", giving 12. When nothing parses, the given default comes
        // back, here -1.
        val manager = ConnectManager()
        val obj = JSONObject().put("number", 7).put("ch_number", " 12 ").put("name", "x")
        assertEquals(7, manager.optIntFlexible(obj, arrayOf("number"), 0))
        assertEquals(12, manager.optIntFlexible(obj, arrayOf("ch_number"), 0))
        assertEquals(12, manager.optIntFlexible(obj, arrayOf("missing", "name", "ch_number"), 0))
        assertEquals(-1, manager.optIntFlexible(obj, arrayOf("name", "missing"), -1))
    }

    @Test
    fun channelProviderDataSurvivesTheDatabase() {
        // The provider data keeps the player-prefixed URL unsanitized, so the database stores what
        // the portal sent.
        val data = Channel.InternalProviderData().apply {
            videoType = 0
            videoUrl = "ffmpeg http://localhost/ch/101_"
            genreId = "1"
            genreTitle = "FR | Infos"
            enableTvArchive = true
            logo = "http://portal.example/logos/101.png"
        }
        // Round trip through the row type: toEntity with a portal title string, then back with
        // toChannel.
        val channel = Channel(number = "1", name = "Info Continue", id = 101L, rawData = data).toEntity("Salon").toChannel()

        // The Channel's name, number and id resurface as displayName, displayNumber and
        // originalNetworkId. The provider fields are readable both flattened on the channel and
        // inside internalProviderData.
        assertEquals("Info Continue", channel.displayName)
        assertEquals("1", channel.displayNumber)
        assertEquals(101L, channel.originalNetworkId)
        assertEquals("ffmpeg http://localhost/ch/101_", channel.videoUrl)
        assertEquals("1", channel.genreId)
        assertEquals("FR | Infos", channel.genreTitle)
        assertEquals("http://portal.example/logos/101.png", channel.logo)
        assertEquals(true, channel.internalProviderData!!.enableTvArchive)
        assertEquals(0, channel.internalProviderData!!.videoType)
    }

    @Test
    fun portalsTableKeepsEnumsAndId() = runBlocking {
        // Built on the Robolectric application, so the repository works on this test's own
        // database.
        val repository = PortalRepository(RuntimeEnvironment.getApplication())
        repository.insert(
            Portal(
                title = "Salon", url = "http://portal.example/c/", EPG_MODE = EPGMode.UTC, EPG_OFFSET = EPGOffset.Under530,
                macType = MacType.Custom, macAddress = "00:1A:79:00:00:01", group_Numbering = GroupChannelNumbering.On,
                isConnected = true,
            )
        )
        // single() fails unless exactly one portal is marked connected.
        val saved = repository.getConnectedPortal().single()
        // All four enum fields come back as written, not reset to their defaults.
        assertEquals(listOf(EPGMode.UTC, EPGOffset.Under530, MacType.Custom, GroupChannelNumbering.On),
            listOf(saved.EPG_MODE, saved.EPG_OFFSET, saved.macType, saved.group_Numbering))

        // The copy a connection hands back keeps the row's id, so the update lands on it.
        repository.update(saved.copy(token = "T1", expDate = "31/12/2030"))
        // The value passed to copy as expDate is read back through the exp_date property.
        val connected = repository.getConnectedPortal().single()
        assertEquals(saved.id, connected.id)
        assertEquals("31/12/2030", connected.exp_date)
        assertEquals("T1", connected.token)
    }
}
