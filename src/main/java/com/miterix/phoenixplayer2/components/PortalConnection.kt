/*
 * Runs ConnectManager.insert for one portal and passes its callbacks on to PinActivity's status
 * text, progress bar and percent label. Each callback posts its work to the UI thread, so the
 * widgets are only touched there, whatever thread insert calls them from.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.db.StateListener
import com.miterix.phoenixplayer2.model.Portal

// ──────────────────────────────────────────────────────────────────
// connectManager.insert avec suivi de progression sur l'UI
// ──────────────────────────────────────────────────────────────────
internal class PortalConnection(
    private val manager: ConnectManager,
    private val activity: PinActivity,
    private val portal: Portal,
) {

    suspend fun run() {
        val listener = object : StateListener {
            override fun onStarted() = activity.runOnUiThread { activity.setStatus("Connexion au serveur…") }
            override fun onStatus(message: String) = activity.runOnUiThread { activity.setStatus(message) }
            // The percent is shown as given, with no clamping. For example, 42 sets the bar to 42
            // and the label to "42%".
            override fun onProgress(percent: Int) = activity.runOnUiThread {
                activity.progressBar.progress = percent
                activity.tvProgressPercent.text = "$percent%"
            }

            // This callback does nothing, so the connected portal is not used here.
            override suspend fun onConnect(portal: Portal) { }
            // This sets the bar and label to 100 whatever percent was last reported.
            override fun onFinish() = activity.runOnUiThread {
                activity.progressBar.progress = 100
                activity.tvProgressPercent.text = "100%"
                activity.setStatus("Playlist chargée")
            }
        }
        manager.insert(activity, portal, listener)
    }
}
