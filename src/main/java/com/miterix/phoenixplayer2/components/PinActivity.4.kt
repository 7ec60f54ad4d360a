package com.miterix.phoenixplayer2.components

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.utils.FbStreamSession
import com.miterix.phoenixplayer2.utils.UserPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PinActivity : FragmentActivity() {
    private val scope = CoroutineScope(Dispatchers.Main)

    private lateinit var etPin: EditText
    private lateinit var btnContinue: Button
    private lateinit var tvError: TextView
    private lateinit var tvSubtitle: TextView

    private lateinit var rvServers: RecyclerView
    private lateinit var tvServersTitle: TextView

    private lateinit var panelContactActions: View
    private lateinit var btnWhatsapp: Button

    private lateinit var assignedPanel: View
    private var assignedServer: ServerDoc? = null

    private var userId: String? = null
    var userName = ""
    private var userEmail = ""

    companion object

    private fun submitPin() {
        // Clear panels left over from a previous attempt before validating again.
        tvError.visibility = View.GONE
        panelContactActions.visibility = View.GONE
        rvServers.visibility = View.GONE
        tvServersTitle.visibility = View.GONE
        assignedPanel.visibility = View.GONE
        assignedServer = null
        val pin = etPin.text?.toString()?.trim().orEmpty()

        // The PIN is trimmed first, so surrounding spaces are accepted, but it must be exactly 12
        // digits. An empty field fails here and no coroutine starts.
        if (!pin.matches(Regex("^\\d{12}$"))) {
            showError("PIN invalide. Entrez 12 chiffres.")
            return
        }

        // Disabled to block repeat submissions. Every exit path of processPinVerification enables
        // it again.
        btnContinue.isEnabled = false
        setStatus("Vérification du PIN…")

        scope.launch {
            processPinVerification(pin, silent = false)
        }
    }

    private suspend fun processPinVerification(pin: String, silent: Boolean) {
        try {
            if (!silent) setStatus("Connexion Firebase…")
            ensureFirebaseAuthReady()
            if (!silent) setStatus("Firebase OK. ${authDebugString()}\nRecherche du compte…")

            val userDoc = withContext(Dispatchers.IO) { loadUserDoc(this@PinActivity, pin) }
            if (userDoc == null) {
                // In silent mode the PIN form is hidden, so it must be shown before the error can
                // be seen.
                if (silent) showPinFormAfterSilentFailure()
                showError("Aucun compte trouvé pour ce PIN.")
                // A rejected PIN is dropped from storage together with the stream session, so it
                // is not kept for later.
                getSharedPreferences("app_prefs", MODE_PRIVATE).edit().remove("saved_pin").apply()
                FbStreamSession.clear(this@PinActivity)
                setStatus(null, false)
                btnContinue.isEnabled = true
                return
            }

            // Comparing to false means a missing isActive field counts as active.
            if (userDoc.getBoolean("isActive") == false) {
                if (silent) showPinFormAfterSilentFailure()
                showError("Compte désactivé. Contactez l'administrateur.")
                panelContactActions.visibility = View.VISIBLE
                btnWhatsapp.requestFocus()
                getSharedPreferences("app_prefs", MODE_PRIVATE).edit().remove("saved_pin").apply()
                FbStreamSession.clear(this@PinActivity)
                setStatus(null, false)
                btnContinue.isEnabled = true
                return
            }

            val expiresAt = userDoc.getLong("expiresAt")
            // A missing expiresAt means no expiry. The value is compared as epoch milliseconds.
            if (expiresAt != null && expiresAt < System.currentTimeMillis()) {
                if (silent) showPinFormAfterSilentFailure()
                showError("Abonnement expiré. Veuillez renouveler.")
                panelContactActions.visibility = View.VISIBLE
                btnWhatsapp.requestFocus()
                getSharedPreferences("app_prefs", MODE_PRIVATE).edit().remove("saved_pin").apply()
                FbStreamSession.clear(this@PinActivity)
                setStatus(null, false)
                btnContinue.isEnabled = true
                return
            }

            // Remember the verified PIN
            getSharedPreferences("app_prefs", MODE_PRIVATE).edit().putString("saved_pin", pin).apply()
            UserPrefs.setChangeUserRequested(this@PinActivity, false)

            userId = userDoc.id

            userName = userDoc.getString("name").orEmpty()
            userEmail = userDoc.getString("email").orEmpty()

            tvSubtitle.text = if (userName.isBlank()) "Bienvenue" else "Bienvenue, $userName"

            // The document is applied before routing, off the main thread.
            withContext(Dispatchers.IO) { applyUserDoc(this@PinActivity, userDoc) }
            routeAfterPinVerified(pin, userDoc)
            btnContinue.isEnabled = true

        } catch (e: Exception) {
            if (silent) showPinFormAfterSilentFailure()
            val msg = e.message.orEmpty()
            // Failures are classified by message substring, so these texts must keep matching the
            // exceptions' messages.
            if (msg.contains("Connexion Firebase impossible (auth)", ignoreCase = true) ||
                msg.contains("operation-not-allowed", ignoreCase = true)
            ) {
                showError(
                    "Auth Firebase impossible.\n" +
                        "Cause probable: provider 'Anonymous' désactivé.\n\n" +
                        "À activer: Firebase Console → Authentication → Sign-in method → Anonymous."
                )
                setStatus(null, false)
                btnContinue.isEnabled = true
                return
            } else if (msg.contains("PERMISSION_DENIED", ignoreCase = true) ||
                msg.contains("Missing or insufficient permissions", ignoreCase = true)) {
                // Sign in again so the next attempt starts with a fresh session
                try {
                    setStatus("Accès refusé. Reconnexion Firebase…")
                    Firebase.auth.signOut()
                    ensureFirebaseAuthReady()
                    setStatus("Retry… ${authDebugString()}")
                    delay(300)
                } catch (_: Throwable) { }
                showError("Accès refusé (Firebase). Réessayez.\nSi ça continue: règles Firestore ou projet Firebase.")
            } else {
                // The message is cut to 120 characters to keep the error view short. A null
                // message shows "inconnue".
                showError("Erreur: ${e.message?.take(120) ?: "inconnue"}")
            }
            setStatus(null, false)
            btnContinue.isEnabled = true
        }
    }

    private fun showPinFormAfterSilentFailure() {
        findViewById<View>(R.id.panel_silent_loading).visibility = View.GONE
        findViewById<View>(R.id.pin_scroll).visibility = View.VISIBLE
        // etPin is lateinit. If the silent path never bound the form, requestFocus would throw
        // UninitializedPropertyAccessException, so bind it first.
        if (!::btnContinue.isInitialized) bindPinUi()
        etPin.requestFocus()
    }

}
