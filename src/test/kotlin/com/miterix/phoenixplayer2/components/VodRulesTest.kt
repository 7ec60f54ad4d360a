/*
 * Tests VodCacheRepository's genre and category caching, the resume prompt in VodPlayerActivity,
 * AdultContent's keyword match and LocalIptvSeriesLoader's episode numbering, against a
 * PortalStandIn server started before each test. The shared Portal is built but never saved, and
 * the plain home activity serves both as Context and as the caller that starts the player. The
 * blank-id test starts a second server from an edited copy of DATA_FILE.
 */
package com.miterix.phoenixplayer2.components

import android.app.Activity
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.db.vod.VodCacheRepository
import com.miterix.phoenixplayer2.db.vod.VodCacheType
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.VodItem
import com.miterix.phoenixplayer2.server.LocalIptvSeriesLoader
import com.miterix.phoenixplayer2.utils.AdultContent
import com.miterix.phoenixplayer2.utils.UserPrefs
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.portal.PortalStandIn

/** The rules the movie and series jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class VodRulesTest {

    private lateinit var standIn: PortalStandIn
    private lateinit var portal: Portal
    private lateinit var home: Activity

    @Before
    fun start() {
        standIn = PortalStandIn.load().start()
        portal = Portal(title = "Salon", url = standIn.portalUrl, macAddress = "00:1A:79:00:00:01")
        // Plain activity used as Context and as the activity that starts VodPlayerActivity.
        home = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() = standIn.stop()

    /**
     * Genre "10" holds 3 films and "11" holds 2; after syncing only "10", freshness is set for
     * that genre and type alone, and "*" reads the 3 films cached so far.
     */
    @Test
    fun cacheFreshForSixHoursPerGenreAndTousReadsThemAll() = runBlocking {
        val repo = VodCacheRepository(home)
        val cm = ConnectManager(portal)
        repo.syncGenres(cm, portal.title, portal.url, VodCacheType.VOD)
        assertEquals(listOf("10" to 3, "11" to 2), repo.getCachedGenres(portal.title, portal.url, VodCacheType.VOD).map { it.id to it.count })

        assertFalse(repo.isCategoryFresh(portal.title, portal.url, "10", isSeries = false))
        repo.syncVodCategory(cm, portal.title, portal.url, "10")
        assertTrue(repo.isCategoryFresh(portal.title, portal.url, "10", isSeries = false))
        // With a maximum age of 0 a category that was just synced already counts as stale.
        assertFalse(repo.isCategoryFresh(portal.title, portal.url, "10", isSeries = false, maxAgeMs = 0))
        assertFalse(repo.isCategoryFresh(portal.title, portal.url, "11", isSeries = false))
        assertFalse(repo.isCategoryFresh(portal.title, portal.url, "10", isSeries = true))
        assertEquals(3, repo.getCachedVodItems(portal.title, portal.url, "*").size)

        repo.syncSeriesCategoryProgressive(cm, portal.title, portal.url, "*")
        assertEquals(listOf("Brigade Nord", "Les Phares"), repo.getCachedSeriesItems(portal.title, portal.url, "*").map { it.title })
        // Series category "20" holds just series "901".
        assertEquals(listOf("901"), repo.getCachedSeriesItems(portal.title, portal.url, "20").map { it.id })
    }

    @Test
    fun seriesWithoutAnIdAreEachKeptUnderTheirTitle() = runBlocking {
        // Copies the default data and adds two series with empty ids to category "21", which
        // already holds "Brigade Nord".
        val data = JSONObject(File(PortalStandIn.DATA_FILE).readText())
        listOf("Sans Nom", "Autre Nom").forEach {
            data.getJSONArray("series").put(JSONObject().put("id", "").put("name", it).put("category", "21").put("seasons", JSONArray()))
        }
        val blank = PortalStandIn(data).start()
        try {
            val p = Portal(title = "Sans ids", url = blank.portalUrl, macAddress = "00:1A:79:00:00:01")
            val repo = VodCacheRepository(home)
            repo.syncSeriesCategoryProgressive(ConnectManager(p), p.title, p.url, "21")
            // Sorted, since the cache order is not what is being tested; both blank-id series are
            // kept as separate items.
            assertEquals(listOf("Autre Nom", "Brigade Nord", "Sans Nom"), repo.getCachedSeriesItems(p.title, p.url, "21").map { it.title }.sorted())
        } finally {
            blank.stop()
        }
    }

    @Test
    fun resumeOfferedOnlyPast30sAndBefore95Percent() {
        // Duration 100000 ms: 30000 is not past 30 s, 30001 is; 94999 is below 95% (95000), while
        // 95000 is not.
        val offered = listOf(30_000L, 30_001L, 94_999L, 95_000L).map { saved ->
            UserPrefs.savePlaybackPosition(home, "501", saved)
            VodPlayerActivity.start(home, portal, VodItem("501", "Le Convoi", "10", "/media/501.mpg"))
            // A new player for each saved position, built from the intent start() queued on home.
            val player = Robolectric.buildActivity(VodPlayerActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            // Cleared before ready(), so the check below sees only a dialog shown by this player.
            ShadowAlertDialog.reset()
            TimedPlayer(player, durationMs = 100_000, positionMs = 0).ready()
            ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true
        }
        assertEquals(listOf(false, true, true, false), offered)
    }

    @Test
    fun adultKeywordsMatchInAnyCase() {
        // Matches "XXX" as well as "nsfw", and bracketed forms such as "(18+)"; empty text and
        // null are not adult.
        for (text in listOf("Adultes", "XXX Night", "Films +18", "nsfw", "Nuit Rose (18+)")) assertTrue(text, AdultContent.looksAdult(text))
        for (text in listOf("Action", "Comédie", "Les Phares", "", null)) assertFalse(text, AdultContent.looksAdult(text))
    }

    @Test
    fun episodesNumberedFromTitlesDedupedAndOrdered() {
        fun ep(id: String, title: String, season: Int, episode: Int, cmd: String) = SeriesEpisode(id, title, season, episode, cmd = cmd)
        // a and b carry no numbers and take them from their titles (S01E10, 1x2); c appears twice,
        // and d has no command, so neither the duplicate nor d is shown.
        val loaded = listOf(
            ep("a", "Show S01E10", 0, 0, "c10"),
            ep("b", "Show 1x2", 0, 0, "c2"),
            ep("e", "Finale", 2, 1, "c21"),
            ep("c", "Pilote", 1, 1, "c1"),
            ep("c", "Pilote", 1, 1, "c1"),
            ep("d", "Sans flux", 1, 3, ""),
        )
        val shown = LocalIptvSeriesLoader.deduplicateAndSort(LocalIptvSeriesLoader.normalizeEpisodeNumbers(loaded))
        // Sorted numerically by season and episode, so c10 comes after c2.
        assertEquals(listOf("c1", "c2", "c10", "c21"), shown.map { it.cmd })
        assertEquals(listOf(1 to 1, 1 to 2, 1 to 10, 2 to 1), shown.map { it.seasonNumber to it.episodeNumber })
    }
}
