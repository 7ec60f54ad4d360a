/*
 * Drives the app end to end under Robolectric. Each test seeds users and servers documents in
 * FirebaseFirestore, launches through StartApp, types or clicks, then asserts on the current
 * activity, visible texts, focus, preferences and stored portals. setUp empties the Firestore
 * documents map and the portal repository, then starts a fresh portal server whose portalUrl every
 * seeded server points at; tearDown stops it. The user, server and savedPinLogin helpers rebuild
 * the documents and stored PIN that a screen reads at start, so a test can change them between
 * launches.
 */
package com.miterix.phoenixplayer2.components

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.StartApp
import com.miterix.phoenixplayer2.cloudgaming.BetterXcloudBridge
import com.miterix.phoenixplayer2.cloudgaming.BetterXcloudInjector
import com.miterix.phoenixplayer2.db.portal.PortalDatabase
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.premium.PremiumHomeActivity
import com.miterix.phoenixplayer2.utils.AppModePrefs
import com.miterix.phoenixplayer2.utils.FbStreamSession
import com.miterix.phoenixplayer2.utils.UserPrefs
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView
import stubs.portal.PortalStandIn

/**
 * The launcher's jobs from the MAIN/LAUNCHER intent, through the screens as Android starts them,
 * with the Firestore stand-in seeded by each test and the servers on the portal stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    /**
     * Getters rather than stored values, so each use reads the application and Firestore instance
     * of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * The MAC written into every seeded server and every user assignment.
     */
    private val mac = "00:1A:79:00:00:01"
    /**
     * Twelve digits, the length the PIN form accepts.
     */
    private val pin = "123456789012"
    /**
     * Set in setUp before each test and stopped in tearDown.
     */
    private lateinit var portal: PortalStandIn

    @Before
    fun setUp() {
        // The stand-in keeps one store per process: each test starts from an empty one.
        (FirebaseFirestore::class.java.getDeclaredField("documents").apply { isAccessible = true }
            .get(db) as MutableMap<*, *>).clear()
        // Stored portals are emptied before any screen starts, so a portal left connected by an
        // earlier test cannot redirect login.
        runBlocking { PortalRepository(app).clear() }
        // Started after the stores are cleared; its portalUrl is the address server() writes.
        portal = PortalStandIn.load().start()
    }

    @After
    fun tearDown() {
        portal.stop()
        // CrashReporter.init (run by the launcher) ends the process on an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /**
     * Writes servers/[id] pointing at the running portal. An owner fills both assignment fields
     * with the same value, while no owner leaves the server free to claim.
     */
    private fun server(id: String, name: String, owner: String? = null) =
        db.collection("servers").document(id).set(
            mapOf("name" to name, "url" to portal.portalUrl, "macAddress" to mac, "expText" to "31/12/2030") +
                (owner?.let { mapOf("assignedToUserId" to it, "assignedToName" to it) } ?: emptyMap())
        )

    /** A user, with the servers/s1 assignment as ServerClaim writes it unless [assigned] is false. */
    private fun user(extra: Map<String, Any?> = emptyMap(), assigned: Boolean = true) {
        // The assignment is written on both sides: servers/s1 owned by the seeded user, and the
        // matching fields on the user document.
        val assignment = if (assigned) {
            server("s1", "Salon", owner = "alice")
            mapOf("assignedServerId" to "s1", "serverName" to "Salon", "serverUrl" to portal.portalUrl, "macAddress" to mac)
        } else emptyMap()
        // extra is added last, so its keys win over the defaults and over the assignment fields.
        db.collection("users").document("alice").set(mapOf("pin" to pin, "name" to "Alice") + assignment + extra)
    }

    /**
     * Appends one digit at a time, so each digit passes through the field's input filtering and
     * listeners as typed text would, then calls settle().
     */
    private fun StartApp.type(digits: String) = apply {
        digits.forEach { view<EditText>(R.id.et_pin).append(it.toString()) }
        settle()
    }

    private fun StartApp.clearPin() = apply { view<EditText>(R.id.et_pin).setText("") }

    /**
     * Substring match over texts(), so a check can name part of a longer line.
     */
    private fun StartApp.shows(text: String) = texts().any { it.contains(text) }

    /**
     * Needs user() first; the full PIN alone moves past the form, with no click on Continue.
     */
    private fun loginToModeSelector() = StartApp().launch().type(pin).also {
        assertTrue(it.current is ModeSelectorActivity)
    }

    /**
     * commit() writes saved_pin synchronously before launch(), so the launcher finds it on its
     * first read.
     */
    private fun savedPinLogin() = StartApp().also {
        app.getSharedPreferences("app_prefs", 0).edit().putString("saved_pin", pin).commit()
    }.launch()

    @Test
    fun launcherShowsPinFormAndStoredPinLogsInSilently() {
        // With no stored PIN, the form shows, and Continue stays disabled until twelve digits are
        // entered.
        val first = StartApp().launch()
        assertTrue(first.current is PinActivity)
        assertTrue(first.describe(), first.shows("(Code d'accès (12 chiffres))"))
        assertTrue(first.shows("[Continuer] (disabled)"))

        // A stored PIN whose account was disabled: the form comes back, with its error, and works.
        user(mapOf("isActive" to false))
        // The stored PIN is checked against the disabled account. The loading panel is hidden
        // again and the error shows on the form.
        val silent = savedPinLogin()
        assertTrue(silent.current is PinActivity)
        assertTrue(silent.describe(), silent.shows("Compte désactivé. Contactez l'administrateur."))
        assertEquals(View.GONE, silent.view<View>(R.id.panel_silent_loading).visibility)
        // Re-seeding the user without isActive lets the same form log in once the PIN is retyped.
        user()
        silent.clearPin().type(pin)
        assertTrue(silent.current is ModeSelectorActivity)

        // Once verified, a cold start with the stored PIN goes through without the form.
        assertTrue(savedPinLogin().current is ModeSelectorActivity)
    }

    @Test
    fun pinTypedOnKeyboardRoutesToModeSelector() {
        user()
        val s = StartApp().launch()
        // Eleven digits leave Continue disabled; the twelfth moves on at once.
        s.type(pin.take(11))
        assertFalse(s.view<View>(R.id.btn_continue).isEnabled)
        s.type(pin.takeLast(1))
        assertTrue(s.current is ModeSelectorActivity)
        // The session saved on login takes its userName from the name field of the users document.
        assertEquals("Alice", FbStreamSession.load(app)?.userName)
    }

    @Test
    fun pinFromTvKeypadAndRemoteDigitKeys() {
        // With the leanback feature on, the screen shows its on-screen keypad and focuses key 1.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        user()
        val s = StartApp().launch()
        assertEquals(View.VISIBLE, s.view<View>(R.id.pin_tv_keypad).visibility)
        assertEquals("pin_key_1", s.focusName())
        val keys = listOf(R.id.pin_key_0, R.id.pin_key_1, R.id.pin_key_2, R.id.pin_key_3, R.id.pin_key_4,
            R.id.pin_key_5, R.id.pin_key_6, R.id.pin_key_7, R.id.pin_key_8, R.id.pin_key_9)
        // Digit characters map to keys by it - '0', e.g. '3' gives index 3.
        pin.take(6).forEach { s.view<View>(keys[it - '0']).performClick() }
        // Six digits are typed and the delete key drops the sixth, leaving five.
        s.view<View>(R.id.pin_key_del).performClick()
        // drop(5) sends the other seven digits as remote key events, 5 + 7 = 12 in all.
        pin.drop(5).forEach {
            // The key codes for 0 to 9 are contiguous, so KEYCODE_0 plus the digit gives that
            // digit's key.
            val code = KeyEvent.KEYCODE_0 + (it - '0')
            s.current.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            s.current.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        s.settle()
        assertTrue(s.describe(), s.current is ModeSelectorActivity)
    }

    @Test
    fun accountChecksAndPinFilteringRejectBadPins() {
        val s = StartApp().launch()
        val field = s.view<EditText>(R.id.et_pin)
        // Letters and spaces are filtered out as the text is set, so "12a34 5" keeps only 12345.
        field.setText("12a34 5")
        assertEquals("12345", field.text.toString())

        // With five digits, clicking Continue gives the length error instead of an account lookup.
        s.click(R.id.btn_continue)
        assertTrue(s.shows("PIN invalide. Entrez 12 chiffres."))
        s.clearPin().type(pin)
        assertTrue(s.shows("Aucun compte trouvé pour ce PIN."))

        user(mapOf("isActive" to false))
        s.clearPin().type(pin)
        assertTrue(s.shows("Compte désactivé. Contactez l'administrateur."))
        assertTrue(s.shows("[WhatsApp]") && s.shows("[Site web]"))
        s.click(R.id.btn_whatsapp)
        // The contact button starts an external intent, read back from externalIntents.
        assertEquals("https://wa.me/10000000000", s.externalIntents.last().dataString)

        // With expiresAt a minute in the past, login is refused and the stored PIN is removed, so
        // the next start shows the form.
        user(mapOf("expiresAt" to System.currentTimeMillis() - 60_000))
        s.clearPin().type(pin)
        assertTrue(s.shows("Abonnement expiré. Veuillez renouveler."))
        assertNull(app.getSharedPreferences("app_prefs", 0).getString("saved_pin", null))

        // 86,400,000 ms is one day ahead, so the subscription counts as valid and login proceeds.
        user(mapOf("expiresAt" to System.currentTimeMillis() + 86_400_000))
        s.clearPin().type(pin)
        assertTrue(s.current is ModeSelectorActivity)
    }

    @Test
    fun modeSelectorRoutesAndRemembersOnlyWhenTicked() {
        user()
        val s = loginToModeSelector()
        // Streaming without a connected portal returns to PinActivity's assigned-server panel,
        // with the connect button focused.
        s.click(R.id.btn_mode_streaming)
        // A verified session without a connected portal comes back to the assigned-server panel.
        assertTrue(s.current is PinActivity)
        assertTrue(s.describe(), s.shows("Serveur actuel : Salon\nExpire : 31/12/2030"))
        assertEquals("btn_connect_current", s.focusName())
        // The remember box was not ticked, so no mode is saved.
        assertNull(AppModePrefs.getSavedMode(app))

        val again = savedPinLogin()
        assertTrue(again.current is ModeSelectorActivity)
        // Ticking the remember box before choosing saves the mode, so the next stored-PIN start
        // skips the selector.
        again.click(R.id.cb_remember_mode).click(R.id.btn_mode_cloud_gaming)
        assertTrue(again.current is CloudGamingActivity)
        assertTrue(savedPinLogin().current is CloudGamingActivity)

        // A remembered streaming mode sends the next start straight to the server panel.
        AppModePrefs.saveMode(app, AppModePrefs.MODE_STREAMING, remember = true)
        val streaming = savedPinLogin()
        assertTrue(streaming.shows("Serveur actuel : Salon"))
        assertTrue(streaming.shows("Bienvenue, Alice"))
    }

    @Test
    fun connectImportsPlaylistThenUsesTheCache() {
        user()
        AppModePrefs.saveMode(app, AppModePrefs.MODE_STREAMING, remember = true)
        val s = savedPinLogin()
        val pinScreen = s.current
        // The first connect imports the playlist. The progress bar on the PIN screen reaches 100,
        // and the home screen receives a Portal with a token and ownerUser set.
        s.click(R.id.btn_connect_current)
        assertTrue(s.describe(), s.current is PremiumHomeActivity)
        assertEquals(100, pinScreen.findViewById<ProgressBar>(R.id.progress_bar).progress)
        val fresh = s.current.intent.getSerializableExtra("intent_portal") as Portal
        assertTrue(fresh.ownerUser && fresh.token.isNotBlank())
        // The playlist cache is keyed by portal title and URL through portalKey, and only one
        // portal row is stored.
        assertTrue(UserPrefs.isPlaylistCachedFor(app, UserPrefs.portalKey("Salon", portal.portalUrl)))
        assertEquals(1L, savedPortals())

        // A second connect uses the cache: the Portal is flagged offline, keeps a token, and no
        // longer has ownerUser.
        val next = savedPinLogin().click(R.id.btn_connect_current)
        val cached = next.current.intent.getSerializableExtra("intent_portal") as Portal
        assertTrue(cached.isOffline && cached.token.isNotBlank() && !cached.ownerUser)
    }

    /**
     * Counts rows with raw SQL on the database's open helper instead of going through the
     * repository.
     */
    private fun savedPortals() = PortalDatabase.getDatabase(app)
        .openHelper.readableDatabase.query("SELECT COUNT(*) FROM portals").use { it.moveToFirst(); it.getLong(0) }

    @Test
    fun chooseAnotherServerClaimsItForTheNextLogin() {
        user()
        // s2 and s4 are free and s3 belongs to another user; s1 is the current assignment made by
        // user().
        server("s2", "beta")
        server("s3", "Alpha", owner = "bob")
        server("s4", "alpha libre")
        AppModePrefs.saveMode(app, AppModePrefs.MODE_STREAMING, remember = true)
        val s = savedPinLogin().click(R.id.btn_choose_other)
        val rows = s.view<RecyclerView>(R.id.rv_servers)
        // The current server first, then free ones by name, other users' (greyed) last.
        val names = (0 until rows.childCount).map { s.texts(rows.getChildAt(it)).first() }
        // Free servers sort by name ignoring case, so "alpha libre" comes before "beta". The other
        // user's "Alpha" goes last despite its name.
        assertEquals(listOf("Salon", "alpha libre", "beta", "Alpha"), names)
        assertEquals(0.5f, rows.getChildAt(3).alpha)
        assertTrue(s.texts(rows.getChildAt(3)).contains("Assigné - bob"))

        // Clicking a free row claims it: the new server takes the user's id and the old one is
        // released.
        s.click(rows.getChildAt(2))
        assertTrue(s.describe(), s.shows("Serveur actuel : beta"))
        val server = { id: String -> db.collection("servers").document(id).get().result }
        assertEquals("alice", server("s2").getString("assignedToUserId"))
        assertNull(server("s1").getString("assignedToUserId"))

        val next = savedPinLogin()
        assertTrue(next.shows("Serveur actuel : beta"))

        // A server another user claimed after the list was shown is refused.
        next.click(R.id.btn_choose_other)
        // s4 is claimed by another user after the list is drawn. Row 1 is "alpha libre", right
        // after the current "beta", so clicking it is refused.
        server("s4", "alpha libre", owner = "bob")
        next.click(next.view<RecyclerView>(R.id.rv_servers).getChildAt(1))
        assertTrue(next.describe(), next.shows("Assignation impossible: Serveur déjà utilisé."))
    }

    @Test
    fun verifiedSessionOpensHomeOfConnectedPortalWhoseCardsAndButtonsWork() {
        user()
        runBlocking {
            // A portal already marked connected sends a verified streaming login straight to the
            // home screen.
            PortalRepository(app).insert(
                Portal(title = "Salon", url = portal.portalUrl, macAddress = mac, expDate = "31/12/2030", isConnected = true)
            )
        }
        val home = loginToModeSelector().click(R.id.btn_mode_streaming)
        assertTrue(home.current is PremiumHomeActivity)
        assertTrue(home.describe(), home.shows("Connecté : Alice"))
        assertTrue(home.shows("Expiration : 31/12/2030"))
        assertEquals("card_live", home.focusName())
        // Clicks a card and returns the next activity Robolectric recorded as started.
        val opened = { id: Int ->
            home.view<View>(id).performClick()
            shadowOf(app).nextStartedActivity
        }
        assertEquals(ZapActivity::class.java.name, opened(R.id.card_live).component!!.className)
        assertEquals("movies", opened(R.id.card_movies).getStringExtra("MODE"))
        assertEquals("series", opened(R.id.card_series).getStringExtra("MODE"))

        // The adult button opens a code dialog; confirming the typed code unlocks adult content
        // and changes the icon text.
        home.click(R.id.btn_adult)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("1983")
        home.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(UserPrefs.isAdultContentUnlocked(app))
        assertEquals("18+", home.view<TextView>(R.id.tv_adult_icon).text)

        home.click(R.id.btn_userinfo)
        assertTrue(home.describe(), home.describe().contains("Utilisateur : Alice"))

        // Changing user leaves the home screen for the empty PIN form.
        home.click(R.id.btn_changeuser)
        assertTrue(home.current is PinActivity)
        assertTrue(home.shows("(Code d'accès (12 chiffres))"))
    }

    @Test
    @Config(shadows = [ScriptsShadowWebView::class])
    fun cloudGamingLoadsXboxWithBridgeAndRemoteKeys() {
        user()
        val s = loginToModeSelector().click(R.id.btn_mode_cloud_gaming)
        val web = s.view<WebView>(R.id.cloud_gaming_webview)
        // The cloud gaming screen opens the play page and registers a BetterXcloudBridge under the
        // name AppInterface.
        assertEquals("https://www.xbox.com/fr-FR/play", shadowOf(web).lastLoadedUrl)
        val bridge = shadowOf(web).getJavascriptInterface("AppInterface") as BetterXcloudBridge

        // Finishing the play page evaluates a script carrying BX_EXPOSED.
        shadowOf(web).webViewClient.onPageFinished(web, "https://www.xbox.com/fr-FR/play")
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("BX_EXPOSED"))
        // injectIntoHtml fills its template: the result wires up AppInterface and the virtual pad,
        // and no [[BX_FLAGS]] placeholder is left.
        val html = BetterXcloudInjector.injectIntoHtml(s.current, "<html><head></head><body></body></html>")
        assertTrue(html.contains("function main() {AppInterface = window.AppInterface;if (window.BX_EXPOSED)"))
        assertTrue(html.contains("window.__fbStreamVirtualPad") && !html.contains("[[BX_FLAGS]]"))

        // On the play page, a D-pad key becomes a virtual pad button call evaluated in the page.
        s.current.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        assertEquals("window.__fbStreamVirtualPad&&window.__fbStreamVirtualPad.setButton(12,true);",
            shadowOf(web).lastEvaluatedJavascript)

        // A page's intent: link opens none of the app's own screens.
        val intentLink = "intent:#Intent;component=${app.packageName}/${MainActivity::class.java.name};end"
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(intentLink)))

        // Off xbox.com, each new document gets the remote helper, and a quick tap's release is sent.
        val scripts = Shadow.extract<ScriptsShadowWebView>(web).scripts
        val helper = "if (window.__fbStreamRemoteKey) return;"
        web.loadUrl("https://www.example.com/")
        // The index of the first script after leaving the play page, so only scripts from the
        // other site are counted below.
        val offSite = scripts.size
        // Two page loads: each must re-inject the helper, and each Enter tap must end with a keyup
        // sent to the page.
        repeat(2) {
            shadowOf(web).webViewClient.onPageFinished(web, "https://www.example.com/")
            s.settle()
            s.current.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
            s.current.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
            assertEquals("window.__fbStreamRemoteKey&&window.__fbStreamRemoteKey('keyup','Enter','Enter',13);", scripts.last())
        }
        // One helper injection per finished page, so 2 in all.
        assertEquals(2, scripts.drop(offSite).count { it.contains(helper) })

        // While the page reports a native overlay, the exit button is hidden; exitApp called from
        // the page leaves for the mode selector.
        bridge.setNativeOverlayActive(true)
        s.settle()
        assertEquals(View.GONE, s.view<View>(R.id.btn_cloud_exit).visibility)
        bridge.exitApp()
        s.settle()
        assertTrue(s.current is ModeSelectorActivity)
    }

    @Test
    fun cloudGamingPageKeepsItsCookiesAndLeavesRedirectsToTheWebView() {
        // The page's request goes through the cloud gaming screen's own WebView client.
        user()
        val web = loginToModeSelector().click(R.id.btn_mode_cloud_gaming).view<WebView>(R.id.cloud_gaming_webview)
        val client = shadowOf(web).webViewClient
        // xbox.com is reached through a proxy on loopback that serves the page and a redirect to it.
        val site = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Port 0 picks a free loopback port. Only the play path serves HTML with a cookie and a
        // marker header; any other path answers 302 to the play page with no body (-1).
        site.createContext("/") { ex ->
            if (ex.requestURI.path == "/fr-FR/play") {
                val body = "<html><head></head><body></body></html>".toByteArray()
                ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
                ex.responseHeaders.add("Set-Cookie", "session=abc; Path=/")
                ex.responseHeaders.add("X-Page", "play")
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            } else {
                ex.responseHeaders.add("Location", "http://www.xbox.com/fr-FR/play")
                ex.sendResponseHeaders(302, -1)
                ex.close()
            }
        }
        site.start()
        // Saved so that finally can restore the default selector even if an assertion fails.
        val systemProxies = ProxySelector.getDefault()
        // Every URI is routed through the loopback server as an HTTP proxy, so a request for the
        // real host reaches the handler above.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, site.address))
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) = Unit
        })
        try {
            // The intercepted page comes back rewritten to include AppInterface, with the server's
            // headers passed on.
            val page = client.shouldInterceptRequest(web, request("http://www.xbox.com/fr-FR/play"))!!
            assertTrue(page.data.reader().readText().contains("AppInterface"))
            assertTrue(page.responseHeaders.any { it.key.equals("X-Page", ignoreCase = true) && it.value == "play" })
            // The Set-Cookie header from the fetched page lands in CookieManager under the page's
            // URL.
            assertTrue(CookieManager.getInstance().getCookie("http://www.xbox.com/fr-FR/play").contains("session=abc"))
            // A redirect is the WebView's to follow, so the page it reaches has its own address.
            assertNull(client.shouldInterceptRequest(web, request("http://www.xbox.com/play/old")))
        } finally {
            ProxySelector.setDefault(systemProxies)
            site.stop(0)
        }
    }

    /**
     * A minimal main-frame GET with a gesture and an HTML Accept header, for calling the client's
     * callbacks directly.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf("Accept" to "text/html")
    }

    @Test
    fun cloudGamingWithoutVerifiedSessionGoesToPin() {
        // Starting the cloud gaming screen directly, with no verified session, redirects to the
        // PIN form.
        val s = StartApp().start(Intent(app, CloudGamingActivity::class.java))
        assertTrue(s.current is PinActivity)
    }
}

/** Keeps every script a WebView evaluates; ShadowWebView keeps the last one only. */
@Implements(WebView::class)
class ScriptsShadowWebView : ShadowWebView() {
    /**
     * Every evaluated script, in evaluation order.
     */
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Recorded first, then passed on to ShadowWebView so its last-script record keeps working.
        scripts += script
        super.evaluateJavascript(script, callback)
    }
}
