/*
 * Drives MainActivity, ZapActivity and PlayerActivity under Robolectric against a PortalStandIn
 * server that is started before each test and stopped after it. Each test works through the
 * screens as a user would: click climbs from a text view to its nearest ancestor with a click
 * listener and then idles the main looper, while waitUntil keeps idling the looper and sleeping
 * until work done on other threads has posted its result. Views are found by their exact visible
 * text through a depth-first walk of the hierarchy, so assertions see only rows that are laid out
 * and shown. importPortal runs the playlist import without any screen, for the zap and player
 * tests.
 */
package com.miterix.phoenixplayer2.components

import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.db.StateListener
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.db.tv.TvRepository
import com.miterix.phoenixplayer2.model.enums.MacType
import com.miterix.phoenixplayer2.utils.UserPrefs
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.media3.datasource.HttpDataSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.model.Portal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.portal.PortalStandIn

/** The live screens as Android starts them, against the portal stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
class LiveScreensTest {

    /**
     * The account MAC the portal accepts; the add test types it in lower case and still expects it
     * back exactly as written here, in upper case.
     */
    private val mac = "00:1A:79:00:00:01"
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var standIn: PortalStandIn

    @Before
    fun startPortal() {
        // Each test gets its own server, so portalUrl and baseUrl differ between tests; titles
        // built from the port (as in the connect, zap and player tests) therefore stay unique
        // within one process.
        standIn = PortalStandIn.load().start()
    }

    @After
    fun stopPortal() = standIn.stop()

    /**
     * Adds a portal through the form, refusing an empty form and an unknown MAC first, then edits
     * it to the second account and deletes it, checking the grid's adapter and its cards after
     * each step.
     */
    @Test
    fun portalListAddsEditsAndDeletesAPortal() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A lambda, because the container's fragment is swapped for the form and back; each call
        // reads the current one, and the cast throws if the form is showing, which is why the
        // waits check for PortalFragment first.
        val grid = { main.supportFragmentManager.findFragmentById(R.id.fragment_container) as PortalFragment }
        // The grid fills asynchronously, so the add entry may not exist right after setup.
        waitUntil { main.textView(main.getString(R.string.add_portal)) != null }
        click(main.textView(main.getString(R.string.add_portal))!!)

        // An empty form is refused.
        click(main.findViewById<TextView>(R.id.button_edit))
        // The empty form is rejected with a toast before any request is made.
        assertEquals(main.getString(R.string.portal_form_error), ShadowToast.getTextOfLatestToast())

        // A MAC address the portal does not know.
        main.findViewById<EditText>(R.id.portal_url_input).setText(standIn.portalUrl)
        main.findViewById<EditText>(R.id.mac_address_input).setText("00:1a:79:99:99:99")
        click(main.findViewById<TextView>(R.id.button_edit))
        // The button stays disabled while the connect attempt runs; once it is enabled again the
        // portal has answered.
        waitUntil { main.findViewById<TextView>(R.id.button_edit).isEnabled }
        // The MAC was typed in lower case but the message shows it in upper case, so input is
        // upper-cased before it is sent or reported.
        assertEquals("Portal rejected this MAC address: 00:1A:79:99:99:99", ShadowToast.getTextOfLatestToast())

        main.findViewById<EditText>(R.id.mac_address_input).setText(mac.lowercase())
        click(main.findViewById<TextView>(R.id.button_edit))
        // Both conditions are needed: the form must have closed, and the adapter must already hold
        // a portal with this server's URL.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is PortalFragment && ours(grid()) != null }
        val added = ours(grid())!!
        // No title was entered, and the saved title equals the host of portalUrl.
        assertEquals("127.0.0.1", added.title)
        assertEquals(mac, added.macAddress)
        assertEquals("31/12/2030", added.expDate)
        // The RecyclerView binds a holder only after layout, so the card can lag behind the
        // adapter.
        waitUntil { cardOf(main, added) != null }
        val card = cardOf(main, added)!!
        assertNotNull(card.textView("31/12/2030"))

        // Edit: the form opens on the portal; the second account's MAC is saved on the same row.
        click(card.textView("31/12/2030")!!)
        click(main.textView(main.getString(R.string.action_edit))!!)
        assertEquals(standIn.portalUrl, main.findViewById<EditText>(R.id.portal_url_input).text.toString())
        main.findViewById<EditText>(R.id.mac_address_input).setText("00:1A:79:00:00:02")
        click(main.findViewById<TextView>(R.id.button_edit))
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is PortalFragment && ours(grid())?.macAddress == "00:1A:79:00:00:02" }
        val edited = ours(grid())!!
        // Same id and, on the next line, a single row for this URL: editing updates the existing
        // portal instead of adding a second one.
        assertEquals(added.id, edited.id)
        // The expiry changed with the MAC because it comes from the account the portal reports,
        // not from the form.
        assertEquals("30/06/2027", edited.expDate)
        assertEquals(1, portals(grid()).count { it.url == standIn.portalUrl })

        // Delete.
        waitUntil { cardOf(main, edited) != null }
        // The card is looked up again because the grid was rebuilt after the edit.
        click(cardOf(main, edited)!!.textView("30/06/2027")!!)
        click(main.textView(main.getString(R.string.action_delete))!!)
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is PortalFragment && ours(grid()) == null }
        assertNull(cardOf(main, edited))
    }

    /**
     * Saves a portal straight into PortalRepository, connects from the grid and checks that
     * ZapActivity is started with the connected Portal, that a second connect starts from the
     * stored channels, and that recreating the activity restarts on the same portal.
     */
    @Test
    fun connectImportsThePlaylistThenStartsFromTheCache() {
        val title = "Salon ${standIn.baseUrl.substringAfterLast(':')}"
        // Saved unconnected, so the first connect has to import the playlist.
        runBlocking { PortalRepository(context).insert(Portal(title = title, url = standIn.portalUrl, macType = MacType.Custom, macAddress = mac)) }
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        waitUntil { main.textView(title) != null }
        click(main.textView(title)!!)
        click(main.textView(main.getString(R.string.action_connect))!!)
        // Blocks until the loading screen has started the next activity; the intent is consumed
        // from the shadow queue.
        val zap = waitStarted(main)
        assertEquals(ZapActivity::class.java.name, zap.component!!.className)
        assertEquals(main.getString(R.string.portal_status_ready), main.findViewById<TextView>(R.id.loading_text).text.toString())
        assertEquals("100%", main.findViewById<TextView>(R.id.loading_progress_text).text.toString())
        // The one-argument getSerializableExtra is deprecated on newer APIs, hence the
        // suppression.
        @Suppress("DEPRECATION") val connected = zap.getSerializableExtra("intent_portal") as Portal
        assertTrue(connected.isConnected)
        // The connection fills serverUrl as the portal's load.php endpoint.
        assertTrue(connected.serverUrl.endsWith("/stalker_portal/server/load.php"))

        // The grid shows the saved connection; a second connect starts from the stored channels.
        main.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The expiry on the card shows that the saved portal now carries the connected account.
        waitUntil { main.textView("31/12/2030") != null && main.textView(title) != null }
        click(main.textView(title)!!)
        click(main.textView(main.getString(R.string.action_connect))!!)
        assertEquals(ZapActivity::class.java.name, waitStarted(main).component!!.className)
        assertEquals("Playlist en cache — démarrage…", main.findViewById<TextView>(R.id.loading_text).text.toString())

        // Recreated (a rotation), the loading screen comes back on the same portal.
        val again = screen.recreate().get()
        @Suppress("DEPRECATION") val restarted = waitStarted(again).getSerializableExtra("intent_portal") as Portal
        assertEquals(title, restarted.title)
        // Other tests count the connected portals.
        runBlocking { PortalRepository(context).delete(connected) }
    }

    /**
     * Opens ZapActivity on an imported portal and checks category counts, the channel and category
     * searches, the parental unlock, favourites and the extras passed to PlayerActivity.
     */
    @Test
    fun zapListsCategoriesFiltersAndOpensTheChosenChannel() {
        val portal = importPortal("Zap ${standIn.baseUrl.substringAfterLast(':')}")
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ZapActivity.start(caller, portal)
        // The intent that ZapActivity.start queued on the plain caller activity is what builds
        // ZapActivity, so the extras are exactly the ones start() puts.
        val zap = Robolectric.buildActivity(ZapActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val categories = zap.findViewById<View>(R.id.list_categories)
        val channels = zap.findViewById<View>(R.id.recycler_channels)
        waitUntil { zap.findViewById<TextView>(R.id.tv_cat_total).text.toString() == "2 catégorie(s)" }
        // Rows read as name then count: 12 + 2 = 14 channels here, yet the total on the next line
        // is 15, because it includes the adult category's single channel, hidden until the
        // parental code is given.
        assertEquals(listOf("FR | Infos & Sport", "12", "AR | Général", "2"), categories.texts())
        assertEquals("15 chaînes", zap.findViewById<TextView>(R.id.tv_channel_count).text.toString())

        click(categories.textView("AR | Général")!!)
        assertEquals(listOf("13", "Al Yawm", "14", "Dunya"), channels.texts())
        // "dun" finds "Dunya", and "fr" below finds "FR | Infos & Sport", so both searches ignore
        // case.
        zap.findViewById<EditText>(R.id.et_search).setText("dun")
        assertEquals(listOf("14", "Dunya"), channels.texts())
        // Both searches are cleared so later lists are not filtered.
        zap.findViewById<EditText>(R.id.et_search).setText("")
        zap.findViewById<EditText>(R.id.et_category_search).setText("fr")
        assertEquals("1/2 catégorie(s)", zap.findViewById<TextView>(R.id.tv_cat_total).text.toString())
        zap.findViewById<EditText>(R.id.et_category_search).setText("")

        // The adult category shows once the parental code is given.
        click(zap.findViewById(R.id.btn_adult))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Types the parental code into the dialog's first EditText.
        dialog.window!!.decorView.allViews().filterIsInstance<EditText>().first().setText("1983")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Adulte activé", zap.findViewById<TextView>(R.id.btn_adult).text.toString())
        assertEquals(listOf("FR | Infos & Sport", "12", "AR | Général", "2", "Adultes", "1"), categories.texts())

        // A long press makes a favourite.
        channels.textView("Dunya")!!.let { var v: View = it; while (!v.isLongClickable) v = v.parent as View; v.performLongClick() }
        click(zap.findViewById(R.id.tab_favorites))
        // Saving the favourite finishes asynchronously, so the tab's list is polled.
        waitUntil { channels.texts() == listOf("14", "Dunya") }
        assertEquals("FAVORIS", zap.findViewById<TextView>(R.id.tv_category_title).text.toString())

        click(categories.textView("AR | Général")!!)
        click(channels.textView("Dunya")!!)
        val player = shadowOf(zap).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        // Dunya is second in its category (Al Yawm 0, Dunya 1), hence index 1; "2" is that
        // category's id.
        assertEquals(1, player.getIntExtra("START_IDX", -1))
        assertEquals("2", player.getStringExtra("CAT_ID"))
        // The channel list reaches the player through this companion field rather than the intent.
        assertEquals(listOf("Al Yawm", "Dunya"), PlayerActivity.pendingChannels!!.map { it.displayName })

        // The last channel the player saved for this portal.
        val stored = runBlocking { TvRepository(context, portal.title).apply { load() }.getChannelsMap() }
        val infoId = stored.getValue("1").first { it.displayName == "Info Continue" }.id!!
        // The key joins title and URL, so the last-channel button reads exactly this portal's
        // saved channel.
        UserPrefs.saveLastShortcutChannel(context, UserPrefs.portalKey(portal.title, portal.url), infoId)
        click(zap.findViewById(R.id.btn_last_channel))
        val last = shadowOf(zap).nextStartedActivity
        assertEquals("1", last.getStringExtra("CAT_ID"))
        // START_IDX indexes into pendingChannels, so both together name the channel the player
        // will open.
        assertEquals("Info Continue", PlayerActivity.pendingChannels!![last.getIntExtra("START_IDX", -1)].displayName)
    }

    /**
     * Starts PlayerActivity on Dunya and checks the resolved stream link and its request headers,
     * wrap-around zapping, the guide's category order and choice, the subtitle and audio dialogs
     * and the aspect button.
     */
    @Test
    fun playerPlaysTheResolvedLinkZapsAndPicksFromTheGuide() {
        val portal = importPortal("Direct ${standIn.baseUrl.substringAfterLast(':')}")
        val map = runBlocking { TvRepository(context, portal.title).apply { load() }.getChannelsMap() }
        // Category ids mapped to the display names the guide shows; they match the keys of the
        // stored channel map.
        val names = hashMapOf("1" to "FR | Infos & Sport", "2" to "AR | Général", "3" to "Adultes")
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The channels of category "2", starting at index 1 (Dunya), plus the whole map and the
        // names the guide needs.
        PlayerActivity.start(caller, portal, ArrayList(map.getValue("2")), 1, "2", HashMap(map), names)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val player = activity.findViewById<PlayerView>(R.id.player_view).player!!
        // Returns an empty string until a media item with a URI is set.
        val playing = { player.currentMediaItem?.localConfiguration?.uri?.toString().orEmpty() }
        val name = { activity.findViewById<TextView>(R.id.tv_player_channel_name).text.toString() }

        waitUntil { playing().isNotEmpty() }
        // The portal resolved the channel command into a media URL carrying a play_token query.
        assertTrue(playing(), playing().startsWith("${standIn.baseUrl}/media/live/202.wav?play_token="))
        assertEquals("Dunya", name())
        // Reads the private factory and then its request properties by reflection; renaming either
        // field breaks this test.
        val factory = PlayerActivity::class.java.getDeclaredField("httpDataSourceFactory").apply { isAccessible = true }.get(activity)
        val properties = factory.javaClass.getDeclaredField("defaultRequestProperties").apply { isAccessible = true }.get(factory)
        val headers = (properties as HttpDataSource.RequestProperties).snapshot
        assertTrue(headers["User-Agent"]!!.contains("MAG200 stbapp"))
        assertEquals("Model: MAG250; Link: WiFi", headers["X-User-Agent"])
        assertEquals("Bearer ${portal.token}", headers["Authorization"])
        // The cookie begins with the account MAC in URL-encoded form, with ":" written as %3A.
        assertTrue(headers["Cookie"]!!.startsWith("mac=00%3A1A%3A79%3A00%3A00%3A01"))
        assertEquals("${standIn.baseUrl}/stalker_portal/c/", headers["Referer"])
        val dunya = map.getValue("2")[1].id
        // Starting a channel saves it as the portal's last channel.
        assertEquals(dunya, UserPrefs.getLastShortcutChannelId(context, UserPrefs.portalKey(portal.title, portal.url)))

        // Next from the last channel wraps to the first, previous from the first to the last.
        click(activity.findViewById(R.id.btn_ch_next))
        waitUntil { playing().contains("/live/201.wav") }
        assertEquals("Al Yawm", name())
        click(activity.findViewById(R.id.btn_ch_prev))
        waitUntil { playing().contains("/live/202.wav") }

        // The guide: Arabic, then French, then the rest; a channel chosen there plays.
        click(activity.findViewById(R.id.btn_guide))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.guide_overlay).visibility)
        val guideCategories = activity.findViewById<View>(R.id.guide_categories)
        // The guide orders categories differently from the zap list, which shows French first.
        assertEquals(listOf("AR | Général", "2", "FR | Infos & Sport", "12", "Adultes", "1"), guideCategories.texts())
        click(guideCategories.textView("FR | Infos & Sport")!!)
        click(activity.findViewById<View>(R.id.guide_channels).textView("Sport 2")!!)
        // Choosing a channel closes the guide before the new stream is loaded.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.guide_overlay).visibility)
        waitUntil { playing().contains("/live/104.wav") }
        assertEquals("Sport 2", name())

        click(activity.findViewById(R.id.btn_subs))
        // No subtitle track, so the button only shows a toast.
        assertEquals("Aucun sous-titre disponible", ShadowToast.getTextOfLatestToast())
        waitUntil { !player.currentTracks.isEmpty } // the dialog lists the tracks once the stream is parsed
        click(activity.findViewById(R.id.btn_audio))
        val audio = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Piste audio", audio.title.toString())
        val choices = audio.items.map { it.toString() }
        // "Automatique" plus the stream's single audio track.
        assertEquals(2, choices.size)
        assertEquals("Automatique", choices[0])
        audio.clickOnItem(1)
        // The button label is the chosen item with its check mark removed and cut to 10
        // characters.
        assertEquals(choices[1].removePrefix("✔ ").take(10), activity.findViewById<TextView>(R.id.btn_audio).text.toString())
        click(activity.findViewById(R.id.btn_aspect))
        // A single press moves the resize mode to fill.
        assertEquals(activity.getString(R.string.aspect_fill), activity.findViewById<TextView>(R.id.btn_aspect).text.toString())
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, activity.findViewById<PlayerView>(R.id.player_view).resizeMode)
    }

    /**
     * Reads the grid's items from its adapter; an empty list while no adapter is set, and entries
     * that are not Portal are skipped.
     */
    private fun portals(grid: PortalFragment): List<Portal> {
        val adapter = grid.adapter ?: return emptyList()
        return (0 until adapter.size()).mapNotNull { adapter.get(it) as? Portal }
    }

    /**
     * This test's portal is the first one whose URL is this test's server URL.
     */
    private fun ours(grid: PortalFragment) = portals(grid).firstOrNull { it.url == standIn.portalUrl }

    /** The card the grid shows for [portal]. */
    private fun cardOf(activity: FragmentActivity, portal: Portal): View? {
        // Null while the form replaces the grid, so callers can poll it.
        val grid = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? PortalFragment ?: return null
        val position = portals(grid).indexOfFirst { it.id == portal.id }
        if (position < 0) return null
        // The first RecyclerView under the fragment's view holds the cards.
        val list = grid.view?.allViews()?.filterIsInstance<androidx.recyclerview.widget.RecyclerView>()?.firstOrNull() ?: return null
        // Null while the position has no bound holder, for instance before layout.
        return list.findViewHolderForAdapterPosition(position)?.itemView
    }

    /** Imports the stand-in's playlist as LoadFragment does and gives the connected portal. */
    private fun importPortal(title: String): Portal = runBlocking {
        var connected: Portal? = null
        val added = Portal(title = title, url = standIn.portalUrl, macType = MacType.Custom, macAddress = mac)
        ConnectManager(added.serverUrl, added.macAddress, added.token).insert(context, added, object : StateListener {
            override suspend fun onConnect(portal: Portal) { connected = portal }
            override fun onStatus(message: String) {}
            override fun onProgress(percent: Int) {}
            override fun onStarted() {}
            override fun onFinish() {}
        })
        connected!!
    }

    /**
     * Polls the shadow's queue of started activities; each intent is taken off the queue, so a
     * later call waits for a newer one.
     */
    private fun waitStarted(activity: FragmentActivity): Intent {
        var intent: Intent? = null
        waitUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The texts a list shows, row by row. */
    private fun View.texts() = ShadowLooper.idleMainLooper().let { _ -> allViews() }.filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }.toList()

    private fun click(view: View) {
        var v: View? = view
        // Climbs from the text to the ancestor that has a click listener; the assertion fails if
        // none has one or if performClick returns false.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        assertTrue("nothing to click at $view", v!!.performClick())
        ShadowLooper.idleMainLooper()
    }

    /**
     * Polls every 20 ms for up to 20 seconds by default, idling the main looper between checks; it
     * throws IllegalStateException with "timed out".
     */
    private fun waitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Lazy pre-order walk: a view first, then each child's subtree in index order.
     */
    private fun View.allViews(): Sequence<View> = sequence {
        yield(this@allViews)
        if (this@allViews is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).allViews())
    }

    /**
     * Matches the whole text exactly and only among shown views.
     */
    private fun View.textView(text: String): TextView? =
        allViews().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    private fun FragmentActivity.textView(text: String) = window.decorView.textView(text)
}
