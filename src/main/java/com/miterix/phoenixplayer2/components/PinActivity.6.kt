package com.miterix.phoenixplayer2.components

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.miterix.phoenixplayer2.cloudgaming.BetterXcloudAppLauncher
import com.miterix.phoenixplayer2.utils.AppModePrefs
import com.miterix.phoenixplayer2.utils.FbStreamSession
import kotlin.comparisons.compareBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PinActivity : FragmentActivity() {
    private lateinit var etPin: EditText
    private lateinit var btnContinue: Button
    private lateinit var tvStatus: TextView
    private lateinit var tvError: TextView
    private lateinit var tvServersTitle: TextView
    private lateinit var rvServers: RecyclerView
    private val scope = CoroutineScope(Dispatchers.Main)
    private var userId: String? = null
    var userName: String = ""
    private var assignedServer: ServerDoc? = null
    private var serversLoadJob: Job? = null
    private var lastLoadedServers: List<ServerDoc>? = null

    /**
     * Saves the session before branching so that every route starts with the verified PIN, user id
     * and name already stored.
     */
    private suspend fun routeAfterPinVerified(pin: String, userDoc: com.google.firebase.firestore.DocumentSnapshot) {
        // Always save user session after PIN success
        FbStreamSession.save(this, pin, userDoc.id, userName)
        
        val modeVal = AppModePrefs.getSavedMode(this)
        
        when (modeVal) {
            "cloud-gaming" -> {
                BetterXcloudAppLauncher.handleCloudGamingRequest(this) { finish() }
            }
            "streaming" -> {
                continueStreamingAfterPin(userDoc)
            }
            else -> {
                ModeSelectorActivity.start(this)
                finish()
            }
        }
    }

    private suspend fun continueStreamingAfterPin(userDoc: com.google.firebase.firestore.DocumentSnapshot) {
        val assignedServerId = userDoc.getString("assignedServerId")
        val serverUrl = userDoc.getString("serverUrl") ?: ""
        val macAddress = userDoc.getString("macAddress") ?: ""
        val label = userDoc.getString("serverName") ?: ""

        // All three fields must be present before the assigned server can be used. Otherwise the
        // full server list is shown so the user can pick one.
        if (assignedServerId.isNullOrBlank() || serverUrl.isBlank() || macAddress.isBlank()) {
            setStatus("Aucun serveur assigné. Choisissez un serveur à assigner…")
            loadAndShowServers(includeAssigned = false, showAll = true)
            return
        }

        // The expiry text is fetched off the main thread, and the panel is built only after it
        // arrives.
        val expText = withContext(Dispatchers.IO) { fetchExpText(this@PinActivity, assignedServerId) }

        assignedServer = ServerDoc(
            id = assignedServerId,
            label = label,
            serverUrl = serverUrl,
            macAddress = macAddress,
            username = userDoc.getString("username") ?: "",
            password = userDoc.getString("password") ?: "",
            assignedToUserId = userId,
            expText = expText
        )

        showAssignedChoicePanel("Choisissez Connecter, Serveur (web/Xbox) ou Changer pour assigner un autre serveur.")
    }

    private fun updatePinUi(raw: String) {
        // Keeps at most the first 12 digits, so "12a34" becomes "1234". After rewriting the field,
        // the rest of this method runs only for input that is already clean.
        val filtered = raw.filter { it.isDigit() }.take(12)
        if (filtered != raw) {
            etPin.setText(filtered)
            etPin.setSelection(filtered.length)
            return
        }

        tvError.visibility = View.GONE
        tvStatus.visibility = View.GONE
        btnContinue.isEnabled = filtered.length == 12

        // Auto-submit when PIN is complete (12 digits)
        if (filtered.length == 12) {
            // Entering the 12th digit submits at once, without pressing Continue.
            submitPin()
        }
    }

    private fun loadAndShowServers(includeAssigned: Boolean, showAll: Boolean) {
        // Cancels any earlier load so an older result cannot overwrite a newer one.
        serversLoadJob?.cancel()
        tvError.visibility = View.GONE
        tvServersTitle.visibility = View.GONE
        rvServers.visibility = View.GONE

        serversLoadJob = scope.launch {
            try {
                setStatus("Chargement des serveurs…")

                var servers = withContext(Dispatchers.IO) { fetchServers(this@PinActivity, showAll) }
                val currentUserId = userId
                val assignedId = assignedServer?.id
                servers = if (includeAssigned) {
                    val assigned = assignedServer
                    if (assigned == null) {
                        servers
                    } else {
                        // Pins the assigned server at the top and drops its duplicate from the
                        // fetched list.
                        listOf(assigned) + servers.filter { it.id != assigned.id }
                    }
                } else {
                    // Because false sorts before true, the assigned server comes first, then
                    // servers assigned to this user, then the rest by case-insensitive label.
                    servers.sortedWith(
                        compareBy<ServerDoc> { it.id != assignedId }
                            .thenBy { it.assignedToUserId != currentUserId }
                            .thenBy { it.label.lowercase() }
                    )
                }

                if (servers.isEmpty()) {
                    showError("Aucun serveur disponible pour le moment.")
                    setStatus(null, visible = false)
                    return@launch
                }

                // Only update adapter if list actually changed
                if (lastLoadedServers == null || lastLoadedServers?.size != servers.size || 
                    lastLoadedServers?.zip(servers)?.any { (old, new) -> old.id != new.id || old.assignedToUserId != new.assignedToUserId } == true) {
                    // Only id or assignment changes at each position count. A change to the label
                    // alone does not refresh the adapter.
                    lastLoadedServers = servers
                    (rvServers.adapter as? ServersAdapter)?.setData(servers)
                    // Adjust list height to its content
                    adjustServerListHeight(servers.size)
                }
                tvServersTitle.visibility = View.VISIBLE
                rvServers.visibility = View.VISIBLE
                setStatus(null, visible = false)
                // Posted so focus is requested after layout. If row 0 is not bound yet, it is
                // tried once more 80 ms later.
                rvServers.post {
                    rvServers.scrollToPosition(0)
                    rvServers.requestFocus()
                    val vh = rvServers.findViewHolderForAdapterPosition(0)
                    vh?.itemView?.requestFocus() ?: rvServers.postDelayed({
                        rvServers.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                    }, 80)
                }
            } catch (e: Exception) {
                // Caps the message at 120 characters and shows "inconnue" when there is no
                // message.
                showError("Erreur: ${e.message?.take(120) ?: "inconnue"}")
                setStatus(null, visible = false)
            }
        }
    }

    private fun adjustServerListHeight(itemCount: Int) {
        // An empty list leaves the current layout as it is.
        if (itemCount <= 0) return
        rvServers.isNestedScrollingEnabled = false
        // Size the list to its content
        val lp = rvServers.layoutParams
        lp.height = androidx.recyclerview.widget.RecyclerView.LayoutParams.WRAP_CONTENT
        rvServers.layoutParams = lp
        rvServers.requestLayout()
    }

    companion object
}
