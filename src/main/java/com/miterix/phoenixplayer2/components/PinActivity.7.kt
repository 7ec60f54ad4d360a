package com.miterix.phoenixplayer2.components

import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.miterix.phoenixplayer2.utils.UserPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

class PinActivity : FragmentActivity() {

    private val scope = CoroutineScope(Dispatchers.Main)
    private lateinit var db: FirebaseFirestore
    private var userId: String? = null
    var userName = ""

    private var assignedServer: ServerDoc? = null

    private lateinit var rvServers: RecyclerView
    private lateinit var btnContinue: Button
    private lateinit var assignedPanel: View
    private lateinit var tvAssigned: TextView
    private lateinit var btnConnectCurrent: Button
    private lateinit var tvServersTitle: TextView

    private suspend fun loadServersFromCloud(showAll: Boolean): List<ServerDoc> {
        val snap = db.collection("servers").get().await()
        val servers = snap.documents.mapNotNull { d ->
            val url = d.getString("url").orEmpty().ifBlank { d.getString("serverUrl").orEmpty() }
            val mac = d.getString("macAddress").orEmpty().ifBlank { d.getString("mac").orEmpty() }

            if (url.isBlank() || mac.isBlank()) return@mapNotNull null

            ServerDoc(
                id = d.id,
                name = d.getString("name").orEmpty().ifBlank { d.getString("serverName").orEmpty() },
                url = url,
                mac = mac,
                username = d.getString("username") ?: "",
                password = d.getString("password") ?: "",
                assignedToUserId = d.getString("assignedToUserId"),
                assignedToName = d.getString("assignedToName"),
                expText = d.getString("expText").orEmpty().ifBlank { d.getString("expiration").orEmpty() }.ifBlank { d.getString("exp_date") ?: "" }
            )
        }

        return if (showAll) {
            servers.sortedWith(compareBy<ServerDoc>({ it.name }, { it.url }))
        } else {
            servers
                .filter { it.assignedToUserId.isNullOrBlank() }
                .sortedBy { it.name }
        }
    }

    // Panneau serveur déjà assigné :
    //   - tvAssigned affiche le serveur (nom + date d'expiration)
    //   - btnConnectCurrent reçoit le focus
    private fun showAssignedChoicePanel(status: String) {
        val cur = assignedServer ?: return
        tvAssigned.text = buildString {
            append("Serveur actuel : ${cur.name.ifBlank { cur.url }}")
            if (cur.expText.isNotBlank()) append("\nExpire : ${cur.expText}")
        }
        assignedPanel.visibility = View.VISIBLE
        tvServersTitle.visibility = View.GONE
        rvServers.visibility = View.GONE

        setStatus(status)
        btnConnectCurrent.requestFocus()
    }

    private fun claimAndAssign(server: ServerDoc) {
        val uid = userId
        if (uid == null) {
            Toast.makeText(this, "Session utilisateur invalide. Recommencez.", Toast.LENGTH_SHORT).show()
            return
        }
        if (!server.assignedToUserId.isNullOrBlank()) {
            Toast.makeText(this, "Serveur déjà utilisé.", Toast.LENGTH_SHORT).show()
            return
        }

        btnContinue.isEnabled = false
        rvServers.visibility = View.GONE
        setStatus("Assignation du serveur…")

        scope.launch {
            try {
                // Marque le serveur comme assigné à l'utilisateur
                withContext(Dispatchers.IO) {
                    db.collection("servers").document(server.id)
                        .update(
                            mapOf(
                                "assignedToUserId" to uid,
                                "assignedToName" to userName
                            )
                        )
                        .await()
                }
                UserPrefs.invalidatePlaylistCache(this@PinActivity)
                assignedServer = server.copy(assignedToUserId = uid, assignedToName = userName)
                showAssignedChoicePanel("Serveur assigné. Appuyez sur Connecter pour démarrer (ou Changer pour un autre serveur).")
                btnContinue.isEnabled = true
            } catch (e: Exception) {
                val short = e.message?.take(120) ?: "erreur"
                showError("Assignation impossible: $short")
                setStatus(null, false)
                btnContinue.isEnabled = true
            }
        }
    }
}
