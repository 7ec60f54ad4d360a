package com.miterix.phoenixplayer2.components

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.premium.PremiumHomeActivity
import com.miterix.phoenixplayer2.utils.UserPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PinActivity : FragmentActivity() {

    companion object

    /**
     * Runs on Main so views can be updated directly, with blocking work moved to Dispatchers.IO.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var connectJob: Job? = null
    internal lateinit var tvError: TextView
    private lateinit var btnContinue: Button

    internal lateinit var progressBar: ProgressBar
    internal lateinit var tvProgressPercent: TextView
    private lateinit var progressContainer: View

    private fun connectAndImport(portalBase: Portal) {
        // Cancels any earlier attempt so repeated taps never run two connect-and-import jobs at
        // once.
        connectJob?.cancel()
        connectJob = scope.launch {
            try {
                // Re-enabled only in the catch block, because every successful path finishes the
                // activity.
                btnContinue.isEnabled = false
                // Réutiliser la playlist en cache si existe pour ce portail
                val portalKey = UserPrefs.portalKey(portalBase.title, portalBase.url)
                // The cache is looked up by a key built from both the portal title and its URL.
                val hasCache = UserPrefs.isPlaylistCachedFor(this@PinActivity, portalKey)
                if (hasCache) {
                    setStatus("Playlist en cache — connexion directe…")
                    val portal = withContext(Dispatchers.IO) {
                        loadCachedPortal(portalBase)
                    }
                    // Utiliser l'URL du portail comme fallback pour serverUrl
                    val portalFinal = if (portal.serverUrl.isBlank()) portal.copy(
                        serverUrl = portalBase.url
                    ) else portal
                    // A failed save is ignored so that navigation to the home screen still
                    // happens.
                    try {
                        val db = PortalRepository(this@PinActivity)
                        withContext(Dispatchers.IO) { savePortal(db, portalFinal) }
                    } catch (_: Throwable) {}
                    UserPrefs.setChangeUserRequested(this@PinActivity, false)
                    PremiumHomeActivity.start(this@PinActivity, portalFinal)
                    finish()
                } else {
                    progressContainer.visibility = View.VISIBLE
                    progressBar.progress = 0
                    tvProgressPercent.text = "0%"

                    setStatus("Résolution du serveur…")
                    progressBar.progress = 2
                    tvProgressPercent.text = "2%"

                    val cm = ConnectManager()
                    val portal = withContext(Dispatchers.IO) {
                        resolvePortal(portalBase, cm)
                    }

                    progressBar.progress = 5
                    tvProgressPercent.text = "5%"
                    setStatus("Connexion au portail…")
                    withContext(Dispatchers.IO) {
                        connectPortal(cm, this@PinActivity, portal)
                    }

                    progressContainer.visibility = View.GONE

                    try {
                        val db = PortalRepository(this@PinActivity)
                        withContext(Dispatchers.IO) { savePortal(db, portal) }
                    } catch (_: Throwable) {}

                    UserPrefs.setChangeUserRequested(this@PinActivity, false)
                    // Only a fresh connection marks the portal as ownerUser; the cached path at 55
                    // passes the portal through unchanged.
                    PremiumHomeActivity.start(this@PinActivity, portal.copy(ownerUser = true))
                    finish()
                }
            } catch (e: Exception) {
                progressContainer.visibility = View.GONE
                // Caps the message at 140 characters for the error line and falls back to "erreur"
                // when the exception has none.
                val detail = e.message?.take(140) ?: "erreur"
                showError("Connexion échouée: $detail")
                setStatus(null, false)
                btnContinue.isEnabled = true
            }
        }
    }


    /**
     * The assignment fields may be null and expText defaults to empty.
     */
    private data class ServerDoc(
        val id: String,
        val name: String,
        val url: String,
        val macAddress: String,
        val username: String,
        val password: String,
        val assignedToUserId: String? = null,
        val assignedToName: String? = null,
        val expText: String = ""
    )
}
