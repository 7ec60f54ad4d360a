/*
 * Shows a screen that starts or stops a local IPTV server for one portal, which arrives in the
 * launching intent. Starting runs a main-thread coroutine that resolves the portal's server URL
 * and token on IO. It downloads the playlist through ConnectManager unless a cache flag and stored
 * channels both exist, and saves the portal. It then starts the service and polls until the
 * service reports running. The labels and button are redrawn from the service's running state on
 * create, resume, stop and after each start attempt, and onDestroy cancels the job and scope.
 */
package com.miterix.phoenixplayer2.components

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.db.StateListener
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.db.tv.ChannelDatabase
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.server.LocalIptvServerService
import com.miterix.phoenixplayer2.utils.UserPrefs
import com.miterix.phoenixplayer2.utils.applyEdgeToEdgeContentPadding
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocalServerActivity : FragmentActivity() {

    private lateinit var portal: Portal
    /**
     * Runs on the main thread so view updates need no thread switch; cancelling it in onDestroy
     * also stops any unfinished preparation.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var prepareJob: Job? = null

    private lateinit var tvState: TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvStatus: TextView
    private lateinit var btnToggle: Button
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTvLandscapeIfNeeded(this)
        setContentView(R.layout.activity_local_server)

        applyEdgeToEdgeContentPadding(this, findViewById(R.id.local_server_root))

        // API 33+ uses the type-checked overload, while older versions cast with as?, giving null
        // on a wrong type. A missing portal finishes the screen and returns before any view is
        // bound.
        portal = (if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(EXTRA_PORTAL, Portal::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_PORTAL) as? Portal
        }) ?: run {
            finish()
            return
        }

        tvState = findViewById(R.id.tv_server_state)
        tvAddress = findViewById(R.id.tv_server_address)
        tvStatus = findViewById(R.id.tv_server_status)
        btnToggle = findViewById(R.id.btn_server_toggle)
        progress = findViewById(R.id.progress_server_prepare)
        // Falls back to the URL when the title is blank or only whitespace.
        findViewById<TextView>(R.id.tv_server_portal).text = portal.title.ifBlank { portal.url }

        btnToggle.setOnClickListener {
            // Toggles from the service's own state rather than a local flag, so the button stays
            // correct if the server changed elsewhere.
            if (LocalIptvServerService.isRunning()) stopServer() else startServer()
        }

        updateUi()
    }

    override fun onResume() {
        super.onResume()
        // The service may have started or stopped while this screen was hidden.
        updateUi()
    }

    override fun onDestroy() {
        prepareJob?.cancel()
        scope.cancel()
        super.onDestroy()
    }

    private fun startServer() {
        // Cancels an earlier attempt so only one preparation runs at a time.
        prepareJob?.cancel()
        prepareJob = scope.launch {
            try {
                showStarting("Preparation du serveur local...")
                val ready = preparePortalAndCache(portal)
                LocalIptvServerService.start(this@LocalServerActivity, ready)
                // Keeping the resolved portal means a later start already has a token and skips
                // the token lookup.
                portal = ready
                waitUntilServerIsVisible()
                setBusy(false, "Serveur actif. Ouvrez l'adresse dans Microsoft Edge sur Xbox.")
                // forceRunning shows the active state even when the polling gave up before the
                // service reported running.
                updateUi(forceRunning = true)
            } catch (t: Exception) {
                // Resolve, download and service start failures all end here; the button is
                // re-enabled and the message goes to a toast.
                setBusy(false, null)
                Toast.makeText(this@LocalServerActivity, "Serveur impossible: ${t.message}", Toast.LENGTH_LONG).show()
                updateUi()
            }
        }
    }

    private fun stopServer() {
        LocalIptvServerService.stop(this)
        updateUi()
        tvStatus.text = "Serveur arrete."
    }

    private suspend fun preparePortalAndCache(base: Portal): Portal {
        val key = UserPrefs.portalKey(base.title, base.url)
        val connectManager = ConnectManager()
        val ready = withContext(Dispatchers.IO) { resolvePortal(base, connectManager) }
        // Checks the channel table with base, not ready, so a server URL found during resolving is
        // not among the names searched.
        val hasFreshCache = UserPrefs.isPlaylistCachedFor(this@LocalServerActivity, key) &&
            hasCachedChannelsFor(base)

        if (!hasFreshCache) {
            withContext(Dispatchers.IO) {
                // Listener callbacks can arrive off the main thread, so each one posts its view
                // change through runOnUiThread.
                connectManager.insert(
                    this@LocalServerActivity,
                    ready,
                    object : StateListener {
                        override fun onStarted() {
                            runOnUiThread { showStarting("Connexion au portail...") }
                        }

                        override fun onStatus(message: String) {
                            runOnUiThread { tvStatus.text = message }
                        }

                        override fun onProgress(percent: Int) {
                            runOnUiThread { progress.progress = percent }
                        }

                        override suspend fun onConnect(portal: Portal) = Unit

                        override fun onFinish() {
                            runOnUiThread { tvStatus.text = "Playlist prete pour Xbox." }
                        }
                    }
                )
            }
        }

        // Saving the portal is best effort: any Throwable is swallowed so the server start still
        // goes ahead.
        try {
            withContext(Dispatchers.IO) { PortalRepository(this@LocalServerActivity).insert(ready) }
        } catch (_: Throwable) {
        }
        return ready
    }

    // Looks up the server URL and token when the portal has no token yet.
    private suspend fun resolvePortal(base: Portal, connectManager: ConnectManager): Portal {
        var serverUrl = base.serverUrl.ifBlank { base.url }
        val token = base.token
        if (token.isBlank()) {
            if (!serverUrl.endsWith("/load.php") && !serverUrl.endsWith("/portal.php")) {
                serverUrl = connectManager.getServerUrl(base.url, base.macAddress)
            }
            val freshToken = connectManager.getToken(serverUrl, base.macAddress)
            return base.copy(token = freshToken, serverUrl = serverUrl, isConnected = true)
        }
        // An existing token is kept as is and no network call is made.
        return base.copy(token = token, serverUrl = serverUrl, isConnected = true)
    }

    private suspend fun hasCachedChannelsFor(base: Portal): Boolean = withContext(Dispatchers.IO) {
        val dao = ChannelDatabase.getDatabase(this@LocalServerActivity).channelDao()
        listOf(base.title, base.url, base.serverUrl)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .any { dao.countByPortal(it) > 0 }
    }

    // Polls the service up to 20 times, 150 ms apart, until it reports running.
    private suspend fun waitUntilServerIsVisible() {
        // Waits at most about 3 seconds (20 × 150 ms) and returns silently on timeout, without
        // raising an error.
        repeat(20) {
            if (LocalIptvServerService.isRunning()) return
            delay(150)
        }
    }

    private fun showStarting(message: String) {
        progress.visibility = View.VISIBLE
        // Resets the bar so onProgress percentages start from zero.
        progress.progress = 0
        btnToggle.isEnabled = false
        tvState.text = "Demarrage"
        // The hex literal is above Int range, so Kotlin types it as Long; toInt yields the signed
        // ARGB colour value.
        tvState.setTextColor(0xFFFACC15.toInt())
        tvStatus.text = message
    }

    private fun setBusy(busy: Boolean, message: String?) {
        progress.visibility = if (busy) View.VISIBLE else View.GONE
        btnToggle.isEnabled = !busy
        // A null message leaves the current status text in place.
        if (message != null) tvStatus.text = message
    }

    private fun updateUi(forceRunning: Boolean = false) {
        val running = forceRunning || LocalIptvServerService.isRunning()
        tvState.text = if (running) "Actif" else "Inactif"
        tvState.setTextColor(if (running) 0xFF86EFAC.toInt() else 0xFFFCA5A5.toInt())
        // The address is shown whether or not the server is running.
        tvAddress.text = LocalIptvServerService.localUrl(this)
        btnToggle.text = if (running) "Arreter" else "Demarrer"
    }

    companion object {
        private const val EXTRA_PORTAL = "extra_portal"

        /**
         * Passes the portal as a Serializable extra; onCreate finishes at once if it cannot read
         * it back.
         */
        fun start(activity: Activity, portal: Portal) {
            activity.startActivity(
                Intent(activity, LocalServerActivity::class.java)
                    .putExtra(EXTRA_PORTAL, portal)
            )
        }
    }
}
