/*
 * Drives the movie and series screens end to end under Robolectric. Each test starts a
 * PortalStandIn server, builds a bare Activity as launcher and calls a screen's static start
 * function, then turns the Intent that fired into a real activity with opened. waitUntil pumps the
 * main looper and polls a condition, which lets background loads settle. Rows of a RecyclerView
 * are read only after shown forces a layout pass. TimedPlayer swaps a reflective proxy into
 * VodPlayerActivity's player field, so duration, position, tracks and seeks can be controlled.
 * Several tests stop the server midway to check that screens fill from VodCacheRepository.
 */
package com.miterix.phoenixplayer2.components

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.db.vod.VodCacheRepository
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.model.SeriesItem
import com.miterix.phoenixplayer2.utils.UserPrefs
import java.io.File
import java.lang.reflect.Proxy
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.portal.PortalStandIn

/** The movie and series jobs, from their start functions, against the portal stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class VodScreensTest {

    /**
     * Reassigned by startPortal. Tests that restart with altered data replace it, and teardown
     * stops whichever instance is current.
     */
    private lateinit var standIn: PortalStandIn
    private lateinit var portal: Portal
    /**
     * Plain launcher activity. Robolectric records its startActivity calls, and opened replays
     * them.
     */
    private lateinit var home: Activity

    /**
     * Loads the default data set for each test. Tests that need other data stop this instance and
     * call startPortal again.
     */
    @Before
    fun start() = startPortal(PortalStandIn.load())

    @After
    fun stop() {
        // runCatching keeps teardown going even if stop fails, for example when a test already
        // stopped the server.
        runCatching { standIn.stop() }
        // CrashReporter.init (run by the browser) ends the process on an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    private fun startPortal(standIn: PortalStandIn) {
        this.standIn = standIn.start()
        // The Portal points at the running server. Its title and url are also the keys passed to
        // VodCacheRepository in the series test.
        portal = Portal(title = "Salon", url = standIn.portalUrl, macAddress = "00:1A:79:00:00:01")
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        home = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun moviesListGenresTitlesFiltersAndCache() {
        // openMovies returns only once the opening genre shows its titles, so the grid already has
        // data here.
        val browser = openMovies()
        val genres = browser.findViewById<RecyclerView>(R.id.list_categories)
        val grid = browser.findViewById<RecyclerView>(R.id.recycler_content)
        // Two rows come before the portal's own genres. The count strings below are checked in the
        // same row order.
        assertEquals(listOf("Tous", "Recommandé par l'IA", "Action", "Comédie"), genres.shown(R.id.tv_cat_name))
        assertEquals(listOf("5", "20", "3", "2"), genres.shown(R.id.tv_cat_count))
        // The screen opens on Action, the first portal genre, and shows its title in upper case.
        assertEquals("ACTION", browser.text(R.id.tv_category_title))
        assertEquals(listOf("Course Folle", "Dernier Saut", "Le Convoi"), grid.shown(R.id.tv_vod_title))

        // Clicking the Tous row loads every title. The wait also needs the status prompt, so the
        // load has finished and not just the count.
        genres.getChildAt(0).performClick()
        waitUntil("all titles") { browser.text(R.id.tv_item_count) == "5 film(s)" && browser.text(R.id.tv_status).startsWith("Sélectionnez") }
        assertEquals(listOf("Course Folle", "Dernier Saut", "Le Convoi", "Le Mariage de Paul", "Voisins"), grid.shown(R.id.tv_vod_title))

        // Genre filtering ignores case: COM matches Comédie and also Recommandé. The total then
        // reads matching/all, here 2/4.
        browser.findViewById<EditText>(R.id.et_category_search).setText("COM")
        assertEquals(listOf("Recommandé par l'IA", "Comédie"), genres.shown(R.id.tv_cat_name))
        assertEquals("2/4 genre(s)", browser.text(R.id.tv_cat_total))
        browser.findViewById<EditText>(R.id.et_category_search).setText("")
        assertEquals("4 genre(s)", browser.text(R.id.tv_cat_total))
        // Title search is a case-insensitive substring match: voi finds Le Convoi and Voisins.
        browser.findViewById<EditText>(R.id.et_vod_search).setText("voi")
        assertEquals(listOf("Le Convoi", "Voisins"), grid.shown(R.id.tv_vod_title))
        browser.findViewById<EditText>(R.id.et_vod_search).setText("")
        assertEquals("5 film(s)", browser.text(R.id.tv_item_count))

        // With the portal gone, a fresh cache still fills the screen.
        standIn.stop()
        // A second browser, built while the server is down, must fill Action from the cache the
        // first browser wrote.
        val offline = openMovies()
        assertEquals(listOf("Course Folle", "Dernier Saut", "Le Convoi"), offline.findViewById<RecyclerView>(R.id.recycler_content).shown(R.id.tv_vod_title))
    }

    @Test
    fun seriesListGenresAndAllAndOpenOnCard() {
        // Series mode of the same browser activity, started from the bare launcher.
        VodBrowserActivity.startSeries(home, portal)
        val browser = opened(home, VodBrowserActivity::class.java).get()
        // Series open on Drame, which holds one series.
        waitUntil("Drame opened") { browser.text(R.id.tv_item_count) == "1 série(s)" }
        val genres = browser.findViewById<RecyclerView>(R.id.list_categories)
        assertEquals(listOf("Tous", "Recommandé par l'IA", "Drame", "Policier"), genres.shown(R.id.tv_cat_name))
        // The section label follows the series mode.
        assertEquals("GENRES SÉRIES", browser.text(R.id.tv_section_label))
        genres.getChildAt(0).performClick()
        waitUntil("all series") { browser.text(R.id.tv_item_count) == "2 série(s)" && browser.text(R.id.tv_status).startsWith("Sélectionnez") }
        val grid = browser.findViewById<RecyclerView>(R.id.recycler_content)
        assertEquals(listOf("Brigade Nord", "Les Phares"), grid.shown(R.id.tv_vod_title))

        // The second card in the full list is Les Phares. Clicking it starts SeriesDetailActivity
        // instead of a player.
        grid.getChildAt(1).performClick()
        val detail = shadowOf(browser).nextStartedActivity
        assertEquals(SeriesDetailActivity::class.java.name, detail.component!!.className)
        // The series travels as a serializable SeriesItem extra under the SERIES_ITEM key.
        assertEquals("901", (detail.getSerializableExtra("SERIES_ITEM") as SeriesItem).id)
    }

    @Test
    fun movieCardOpensInfoPageThenPlayer() {
        val browser = openMovies()
        // shown runs first so the grid has laid-out children. Child 2 is Le Convoi, the third
        // Action title.
        browser.findViewById<RecyclerView>(R.id.recycler_content).apply { shown(R.id.tv_vod_title) }.getChildAt(2).performClick()
        // A movie card opens MediaInfoActivity rather than playing directly.
        val info = opened(browser, MediaInfoActivity::class.java).get()
        assertEquals("FILM", info.text(R.id.tv_badge))
        assertEquals("Le Convoi", info.text(R.id.tv_title))
        // The meta line joins year, duration and rating with spaced bullets.
        assertEquals("2019  •  104  •  Note 6.9", info.text(R.id.tv_meta))
        assertEquals("Un convoi traverse le désert.", info.text(R.id.tv_description))
        assertEquals("Réalisateur : A. Martin", info.text(R.id.tv_director))
        assertEquals("Avec : L. Petit, S. Roux", info.text(R.id.tv_actors))
        // Play starts VodPlayerActivity, which carries the title and the FILM badge through.
        info.findViewById<View>(R.id.btn_play).performClick()
        val player = opened(info, VodPlayerActivity::class.java).get()
        assertEquals("Le Convoi", player.text(R.id.tv_player_channel_name))
        assertEquals("FILM", player.text(R.id.tv_live_badge))
    }

    @Test
    fun seriesDetailSeasonsEpisodesSearchTrailerAndPlay() {
        // This SeriesItem passes a rating and a year, which feed the rating line. The offline run
        // below passes neither.
        SeriesDetailActivity.start(home, portal, SeriesItem("901", "Les Phares", "20", rating = "7.8", year = "2020"))
        val detail = opened(home, SeriesDetailActivity::class.java).get()
        // Waits for the episode fetch: five episodes over two seasons, three in season 1 and two
        // in season 2.
        waitUntil("episodes") { detail.text(R.id.tv_status) == "5 épisode(s) • 2 saison(s)" }
        // The rating line puts a five-point figure next to the raw rating.
        assertEquals("Note 7.8 (3/5)", detail.text(R.id.tv_series_rating))
        val seasons = detail.findViewById<RecyclerView>(R.id.list_seasons)
        val episodes = detail.findViewById<RecyclerView>(R.id.recycler_episodes)
        assertEquals(listOf("Saison 1", "Saison 2"), seasons.shown(R.id.tv_cat_name))
        // Season 1 is selected first. Badges use the S1E01 form.
        assertEquals(listOf("S1E01", "S1E02", "S1E03"), episodes.shown(R.id.tv_episode_badge))
        seasons.getChildAt(1).performClick()
        assertEquals(listOf("S2E01", "S2E02"), episodes.shown(R.id.tv_episode_badge))
        assertEquals("ÉPISODES - S2  (2)", detail.text(R.id.tv_episode_count))
        // Episode search accepts the badge in lower case with a one-digit episode number: s2e2
        // matches S2E02.
        detail.findViewById<EditText>(R.id.et_episode_search).setText("s2e2")
        assertEquals(listOf("Épisode 2"), episodes.shown(R.id.tv_episode_title))
        detail.findViewById<EditText>(R.id.et_episode_search).setText("")

        // The trailer button fires an ACTION_VIEW for a YouTube search. Spaces are compared after
        // undoing %20 encoding.
        detail.findViewById<View>(R.id.btn_watch_trailer).performClick()
        val trailer = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, trailer.action)
        assertEquals("https://www.youtube.com/results?search_query=Les Phares bande annonce", trailer.data!!.toString().replace("%20", " "))

        // Back to season 1, with a layout pass so that child 0 is episode 1.
        seasons.getChildAt(0).performClick()
        episodes.shown(R.id.tv_episode_badge)
        episodes.getChildAt(0).performClick()
        val first = opened(detail, VodPlayerActivity::class.java).get()
        assertEquals("Saison 1  •  Épisode 1", first.text(R.id.tv_player_channel_number))
        // The previous button is dimmed to 0.3 alpha on the first episode and at full alpha on the
        // second.
        assertEquals(0.3f, first.findViewById<View>(R.id.btn_ch_prev).alpha)
        // The stream URL is resolved asynchronously. The path holds the series id, season and
        // episode, followed by a query.
        waitUntil("episode 1 resolved") { first.mediaUri().startsWith("${standIn.baseUrl}/media/series/901-1-1.wav?") }
        // Next starts a new VodPlayerActivity for episode 2 instead of switching in place.
        first.findViewById<View>(R.id.btn_ch_next).performClick()
        val second = opened(first, VodPlayerActivity::class.java).get()
        assertEquals("Saison 1  •  Épisode 2", second.text(R.id.tv_player_channel_number))
        assertEquals(1f, second.findViewById<View>(R.id.btn_ch_prev).alpha)
        waitUntil("episode 2 resolved") { second.mediaUri().startsWith("${standIn.baseUrl}/media/series/901-1-2.wav?") }

        // The episodes were stored; with the portal gone the cached seasons show their episodes.
        waitUntil("series cached") { runBlocking { VodCacheRepository(home).getCachedEpisodesForSeason(portal.title, portal.url, "901", 1) }.size == 3 }
        // The server is stopped only after all three season-1 episodes are cached. Otherwise the
        // offline screen could find nothing.
        standIn.stop()
        // With no rating or year and the server down, seasons and episodes must come from the
        // cache.
        SeriesDetailActivity.start(home, portal, SeriesItem("901", "Les Phares", "20"))
        val offline = opened(home, SeriesDetailActivity::class.java).get()
        // The adapter's itemCount is polled instead of shown, because it needs no layout pass.
        waitUntil("cached episodes") { offline.findViewById<RecyclerView>(R.id.recycler_episodes).adapter!!.itemCount == 3 }
        assertEquals(listOf("Saison 1", "Saison 2"), offline.findViewById<RecyclerView>(R.id.list_seasons).shown(R.id.tv_cat_name))
    }

    @Test
    fun playerResolvesWithHeadersResumesSeeksPicksTracksAndAspect() {
        // Fetches the first movie of genre 10 directly from ConnectManager, so its id is known
        // before the player opens.
        val movie = runBlocking { ConnectManager(portal).getVodItems("10", 0, 500, "p", 0).first() }
        // A saved position of 40 000 ms is what the resume dialog will seek to.
        UserPrefs.savePlaybackPosition(home, movie.id, 40_000)
        VodPlayerActivity.start(home, portal, movie)
        val controller = opened(home, VodPlayerActivity::class.java)
        val player = controller.get()
        // Waits until the activity has resolved a play URL carrying a play_token query.
        waitUntil("movie resolved") { player.mediaUri().startsWith("${standIn.baseUrl}/media/vod/501.wav?play_token=") }
        // Reads the factory's private request-property map by reflection, to check the headers
        // sent with the stream.
        val factory = player.field("vodHttpDataSourceFactory") as DefaultHttpDataSource.Factory
        val headers = (DefaultHttpDataSource.Factory::class.java.getDeclaredField("defaultRequestProperties")
            .apply { isAccessible = true }.get(factory) as HttpDataSource.RequestProperties).snapshot
        assertTrue(headers["User-Agent"]!!.contains("MAG200"))
        assertEquals("Model: MAG250; Link: WiFi", headers["X-User-Agent"])
        // The cookie carries the portal MAC URL-encoded, with colons as %3A.
        assertTrue(headers["Cookie"]!!.startsWith("mac=00%3A1A%3A79%3A00%3A00%3A01"))
        assertTrue(headers["Authorization"]!!.startsWith("Bearer "))

        // From here the activity sees a duration of 100 000 ms and a position of 50 000 ms, and
        // every seek is recorded.
        val exo = TimedPlayer(player, durationMs = 100_000, positionMs = 50_000)
        // STATE_READY makes the activity offer to resume from the saved 40 000 ms.
        exo.ready()
        val resume = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Reprendre la lecture", shadowOf(resume).title)
        // Accepting seeks to 40 000. The proxy keeps reporting 50 000, so forward gives 60 000 and
        // rewind 40 000: each button moves 10 s from the reported position.
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        player.findViewById<View>(R.id.btn_vod_fwd).performClick()
        player.findViewById<View>(R.id.btn_vod_rwd).performClick()
        assertEquals(listOf(40_000L, 60_000L, 40_000L), exo.seeks)

        player.findViewById<View>(R.id.btn_audio).performClick()
        val audio = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // Each audio choice shows language, channel count and codec. The selected track is
        // prefixed Actuel.
        assertEquals(listOf("Actuel - FR (2ch) [mp4a-latm]", "EN (2ch) [mp4a-latm]"), audio.items.map { it.toString() })
        audio.clickOnItem(1)
        // Picking the second entry sets one override that selects index 1 of the audio group.
        assertEquals(1, exo.real.trackSelectionParameters.overrides.values.single().trackIndices.single())
        player.findViewById<View>(R.id.btn_subs).performClick()
        val subs = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // Subtitles start with an off entry, marked current because no text track is selected.
        assertEquals(listOf("Actuel - Désactivé", "FR"), subs.items.map { it.toString() })
        subs.clickOnItem(1)
        // The subtitle choice adds a second override beside the audio one.
        assertEquals(2, exo.real.trackSelectionParameters.overrides.size)

        // One press moves the resize mode to fill, labelled Étiré.
        player.findViewById<View>(R.id.btn_aspect).performClick()
        assertEquals("Étiré", player.text(R.id.btn_aspect))
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, player.findViewById<PlayerView>(R.id.player_view).resizeMode)

        // Stopped at 97 %: the title counts as seen, so it is not offered for resume again.
        exo.positionMs = 97_000
        // At 97 000 of 100 000 ms, pausing and stopping the activity clears the saved position to
        // 0.
        controller.pause().stop()
        assertEquals(0L, UserPrefs.getPlaybackPosition(home, movie.id))
    }

    @Test
    fun adultGenreAndTitleHiddenUntilPinUnlocks() {
        // Restarts the server with an extra genre 12 and one movie in it.
        standIn.stop()
        val data = JSONObject(File(PortalStandIn.DATA_FILE).readText())
        data.getJSONArray("vod_categories").put(JSONObject().put("id", "12").put("title", "Adultes"))
        data.getJSONArray("movies").put(JSONObject().put("id", "521").put("name", "Nuit Rose (18+)").put("category", "12"))
        startPortal(PortalStandIn(data))
        val browser = openMovies()
        val genres = browser.findViewById<RecyclerView>(R.id.list_categories)
        // The new genre stays hidden while the adult lock is on.
        assertEquals(listOf("Tous", "Recommandé par l'IA", "Action", "Comédie"), genres.shown(R.id.tv_cat_name))
        assertEquals("Adulte verrouillé", browser.text(R.id.btn_adult))
        genres.getChildAt(0).performClick()
        waitUntil("all titles") { browser.text(R.id.tv_item_count) == "5 film(s)" && browser.text(R.id.tv_status).startsWith("Sélectionnez") }
        // Searching all titles for nuit finds nothing, so the adult movie is left out of Tous as
        // well.
        browser.findViewById<EditText>(R.id.et_vod_search).setText("nuit")
        assertEquals("0 film(s)", browser.text(R.id.tv_item_count))

        // A wrong PIN comes first, which only shows a toast, then the accepted one.
        for (pin in listOf("1234", "1983")) {
            browser.findViewById<View>(R.id.btn_adult).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            (shadowOf(dialog).view as EditText).setText(pin)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Lets the posted toast and list refresh run before the checks.
            ShadowLooper.idleMainLooper()
            if (pin == "1234") assertEquals("Code incorrect", ShadowToast.getTextOfLatestToast())
        }
        assertEquals("Déverrouillé 4 h", ShadowToast.getTextOfLatestToast())
        assertEquals("Adulte activé", browser.text(R.id.btn_adult))
        // Once unlocked, the genre is added last. The search is still set to nuit, so the grid now
        // shows the adult movie.
        assertEquals(listOf("Tous", "Recommandé par l'IA", "Action", "Comédie", "Adultes"), genres.shown(R.id.tv_cat_name))
        assertEquals(listOf("Nuit Rose (18+)"), browser.findViewById<RecyclerView>(R.id.recycler_content).shown(R.id.tv_vod_title))
    }

    @Test
    fun aSeasonWithoutEpisodesEmptiesTheEpisodeList() {
        // Tears down the default server and clears the exception handler before restarting with
        // edited data.
        stop()
        startPortal(PortalStandIn(JSONObject(File(PortalStandIn.DATA_FILE).readText()).apply {
            // Season counts 3, 2 and 0 give series 901 a third season with no episodes.
            getJSONArray("series").getJSONObject(0).put("seasons", JSONArray(listOf(3, 2, 0)))
        }))
        SeriesDetailActivity.start(home, portal, SeriesItem("901", "Les Phares", "20"))
        val detail = opened(home, SeriesDetailActivity::class.java).get()
        // The status only needs to end with three seasons.
        waitUntil("episodes") { detail.text(R.id.tv_status).endsWith("3 saison(s)") }
        val seasons = detail.findViewById<RecyclerView>(R.id.list_seasons)
        assertEquals(listOf("Saison 1", "Saison 2", "Saison 3"), seasons.shown(R.id.tv_cat_name))
        seasons.getChildAt(2).performClick()
        // An empty season labels its count (vide).
        waitUntil("season 3 asked") { detail.text(R.id.tv_episode_count).endsWith("(vide)") }
        // The episodes of the season shown before must be cleared, not left on screen.
        assertEquals(emptyList<String>(), detail.findViewById<RecyclerView>(R.id.recycler_episodes).shown(R.id.tv_episode_badge))
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private fun openMovies(): VodBrowserActivity {
        VodBrowserActivity.startMovies(home, portal)
        val browser = opened(home, VodBrowserActivity::class.java).get()
        // Ready once the opening genre, Action, shows three titles. Callers rely on this.
        waitUntil("Action opened") { browser.text(R.id.tv_item_count) == "3 film(s)" }
        return browser
    }

    /** The activity [from] asked Android to start, built from that Intent. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): ActivityController<T> {
        // Pops the next Intent recorded for the source activity, or fails if it started none.
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
        assertEquals(type.name, intent.component!!.className)
        // The new activity gets the same extras a real launch would.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Runs the main looper until [done]; the coroutines on Dispatchers.IO run on their own threads. */
    private fun waitUntil(what: String, done: () -> Boolean) {
        // 20 s limit. Each round idles the main looper so posted UI updates land, checks the
        // condition, then sleeps 20 ms.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Looks only at fields declared on the activity's own class, not inherited ones.
     */
    private fun Activity.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /**
     * Empty when there is no player or media item yet, so a startsWith poll simply keeps waiting.
     */
    private fun Activity.mediaUri() =
        findViewById<PlayerView>(R.id.player_view).player?.currentMediaItem?.localConfiguration?.uri?.toString().orEmpty()

    /** The rows a list shows, after a layout pass. */
    private fun RecyclerView.shown(id: Int): List<String> {
        // An exact 4000-pixel square gives room to bind every row of these short lists. Without a
        // layout pass, childCount can be zero.
        measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 4000, 4000)
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    }
}

/**
 * The player's ExoPlayer as a decoder would leave it: a known timeline and two audio tracks and a
 * subtitle track (Robolectric decodes nothing), seeks written down, the rest passed to it.
 */
internal class TimedPlayer(private val activity: VodPlayerActivity, val durationMs: Long, var positionMs: Long) {
    /**
     * The activity's real ExoPlayer, read before the swap. Calls the proxy does not answer go to
     * it, so track overrides can be checked on it.
     */
    val real = field("player") as ExoPlayer
    val seeks = mutableListOf<Long>()
    /**
     * In the audio group fr is selected and en is not. The single text track is unselected.
     */
    private val tracks = Tracks(listOf(
        group(booleanArrayOf(true, false), audio("fr"), audio("en")),
        group(booleanArrayOf(false), Format.Builder().setId("t1").setSampleMimeType(MimeTypes.TEXT_VTT).setLanguage("fr").build()),
    ))
    /**
     * Answers duration, position and tracks from this object. It records the last argument of
     * seekTo, which is the position in both seekTo overloads. positionMs is a var, so tests can
     * move it.
     */
    private val proxy = Proxy.newProxyInstance(ExoPlayer::class.java.classLoader, arrayOf(ExoPlayer::class.java)) { _, m, args ->
        when (m.name) {
            "getDuration" -> durationMs
            "getCurrentPosition" -> positionMs
            "getCurrentTracks" -> tracks
            "seekTo" -> { seeks += args!!.last() as Long; null }
            else -> m.invoke(real, *args.orEmpty())
        }
    } as ExoPlayer

    /**
     * From here, the activity's calls through its player field reach the proxy.
     */
    init { set("player", proxy) }

    /**
     * Calls the activity's own listener directly, as a player reaching READY would.
     */
    fun ready() = (field("playerListener") as Player.Listener).onPlaybackStateChanged(Player.STATE_READY)

    private fun field(name: String) = VodPlayerActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity)
    private fun set(name: String, value: Any) = VodPlayerActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.set(activity, value)
    private fun audio(lang: String) = Format.Builder().setId("a-$lang").setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage(lang).setChannelCount(2).build()
    /**
     * Each group is marked non-adaptive with every format handled. The selected flags decide which
     * track is current.
     */
    private fun group(selected: BooleanArray, vararg formats: Format) =
        Tracks.Group(TrackGroup(*formats), false, IntArray(formats.size) { C.FORMAT_HANDLED }, selected)
}
