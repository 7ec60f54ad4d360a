package com.miterix.phoenixplayer2.components

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.utils.FbStreamSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class PinActivity : FragmentActivity() {

    private lateinit var etPin: EditText
    private lateinit var btnContinue: Button

    private lateinit var tvSubtitle: TextView
    private lateinit var tvError: TextView
    private lateinit var tvStatus: TextView

    private lateinit var rvServers: RecyclerView
    private lateinit var tvServersTitle: TextView

    // Panel après PIN validation
    private lateinit var assignedPanel: View
    private lateinit var tvAssigned: TextView
    private lateinit var btnConnectCurrent: Button
    private lateinit var btnServerExternal: Button
    private lateinit var btnChooseOther: Button
    private var assignedServer: ServerDoc? = null

    // UI import
    private lateinit var progressContainer: View
    lateinit var progressBar: ProgressBar
    private lateinit var tvProgressPercent: TextView

    private var userName: String = ""
    private var userEmail: String = ""
    private var userId: String? = null

    // Boutons contact
    private lateinit var panelContactActions: View
    private lateinit var btnWhatsapp: Button
    private lateinit var btnWebsite: Button

    // Coroutines sur le thread principal
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Session enregistrée : afficher la liste des serveurs libres tout de suite.
     */
    private fun showServerListFromSession() {
        // With no saved session, the PIN screen is bound before the error is shown, because every
        // view field is lateinit and is unset until bound.
        val session = FbStreamSession.load(this) ?: run {
            bindPinUi()
            showError("Session expirée. Reconnectez-vous avec votre PIN.")
            return
        }
        userId = session.userId
        userName = session.userName
        bindPinUi()
        // Masquer le formulaire PIN
        etPin.parent?.let { (it as? View)?.visibility = View.GONE }
        findViewById<View>(R.id.pin_tv_keypad)?.visibility = View.GONE
        btnContinue.visibility = View.GONE
        assignedPanel.visibility = View.GONE
        panelContactActions.visibility = View.GONE
        tvError.visibility = View.GONE
        tvSubtitle.text = if (userName.isBlank()) "Choisissez un serveur" else "Choisissez un serveur pour $userName"

        // Runs on Main, so UI writes after each withContext call happen on the main thread.
        scope.launch {
            try {
                ensureFirebaseAuthReady()
                // The Firestore read runs on IO and its result comes back to Main.
                val userDoc = withContext(Dispatchers.IO) {
                    FirebaseFirestore.getInstance().collection("users").document(session.userId).get().await()
                }
                // A missing user document is treated as an expired session.
                if (!userDoc.exists()) {
                    showError("Session expirée. Reconnectez-vous avec votre PIN.")
                    return@launch
                }
                // A blank or missing name falls back to the name stored in the session.
                userName = userDoc.getString("name").orEmpty().ifBlank { session.userName }
                userEmail = userDoc.getString("email") ?: ""
                val assignedServerId = userDoc.getString("assignedServerId")
                val assignedUrl = userDoc.getString("serverUrl").orEmpty()
                val assignedMac = userDoc.getString("macAddress").orEmpty()
                // The assigned server is recorded only when id, URL and MAC are all non-blank.
                // Otherwise assignedServer keeps its earlier value.
                if (!assignedServerId.isNullOrBlank() && assignedUrl.isNotBlank() && assignedMac.isNotBlank()) {
                    assignedServer = ServerDoc(
                        assignedServerId,
                        userDoc.getString("serverName").orEmpty(),
                        assignedUrl,
                        assignedMac,
                        userDoc.getString("username").orEmpty(),
                        userDoc.getString("password").orEmpty(),
                        userId
                    )
                }
                setStatus("Choisissez un serveur libre à assigner.")
                // The list leaves out the user's current server and shows only servers that can be
                // claimed.
                loadAndShowServers(includeAssigned = false, showAll = true)
            } catch (e: Exception) {
                // The message is cut to 120 characters. A null message shows "inconnue".
                showError("Erreur: " + (e.message?.take(120) ?: "inconnue"))
                setStatus(null, false)
            }
        }
    }

    /**
     * Session enregistrée : relier l'écran PIN puis reprendre le streaming.
     */
    private fun resumeStreamingFromSession() {
        // With no saved session this returns without binding any view.
        val session = FbStreamSession.load(this) ?: return
        userId = session.userId
        userName = session.userName

        // The views are bound here one by one instead of through bindPinUi.
        etPin = findViewById(R.id.et_pin)
        btnContinue = findViewById(R.id.btn_continue)
        tvSubtitle = findViewById(R.id.tv_subtitle)
        tvError = findViewById(R.id.tv_error)
        tvStatus = findViewById(R.id.tv_status)

        rvServers = findViewById(R.id.rv_servers)
        tvServersTitle = findViewById(R.id.tv_servers_title)

        assignedPanel = findViewById(R.id.panel_assigned_choice)
        tvAssigned = findViewById(R.id.tv_assigned)
        btnConnectCurrent = findViewById(R.id.btn_connect_current)
        btnServerExternal = findViewById(R.id.btn_server_external)
        btnChooseOther = findViewById(R.id.btn_choose_other)

        progressContainer = findViewById(R.id.progress_container)
        progressBar = findViewById(R.id.progress_bar)
        tvProgressPercent = findViewById(R.id.tv_progress_percent)

        panelContactActions = findViewById(R.id.panel_contact_actions)
        btnWhatsapp = findViewById(R.id.btn_whatsapp)
        btnWebsite = findViewById(R.id.btn_website)

        rvServers.isNestedScrollingEnabled = false
        rvServers.layoutManager = LinearLayoutManager(this)
        rvServers.adapter = ServersAdapter { serverDoc -> claimAndAssign(serverDoc) }
        rvServers.setHasFixedSize(false)

        btnConnectCurrent.setOnClickListener {
            // The click is ignored until an assigned server has been loaded.
            val server = assignedServer ?: return@setOnClickListener
            connectAndImport(
                Portal(
                    name = server.name.takeIf { it.isNotBlank() } ?: "Fb Stream",
                    url = server.url,
                    macAddress = server.macAddress,
                    expText = server.expText
                )
            )
        }

        btnChooseOther.setOnClickListener {
            assignedPanel.visibility = View.GONE
            // Picking another server replaces the current one only after the claim succeeds.
            setStatus("Choisissez un serveur libre à assigner (le serveur actuel ne change qu'après validation ici).")
            loadAndShowServers(includeAssigned = false, showAll = true)
        }

        // The saved PIN is shown, and Continue stays disabled while streaming resumes.
        etPin.setText(session.pin)
        btnContinue.isEnabled = false
        setStatus("Chargement Fb Streaming\u2026")

        scope.launch {
            try {
                ensureFirebaseAuthReady()
                val userDoc = withContext(Dispatchers.IO) {
                    FirebaseFirestore.getInstance().collection("users").document(session.userId).get().await()
                }
                if (!userDoc.exists()) {
                    showError("Session expirée. Reconnectez-vous avec votre PIN.")
                    return@launch
                }
                // Hands off the fetched user document so streaming resumes without asking for the
                // PIN again.
                continueStreamingAfterPin(userDoc)
            } catch (e: Exception) {
                showError("Erreur: ${e.message?.take(120) ?: "inconnue"}")
            }
        }
    }
}
