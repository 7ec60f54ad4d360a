package com.miterix.phoenixplayer2.components

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.miterix.phoenixplayer2.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class PinActivity : FragmentActivity() {

    private val scope = CoroutineScope(Dispatchers.Main)
    private lateinit var etPin: EditText
    private lateinit var btnContinue: android.widget.Button
    private lateinit var tvSubtitle: TextView
    private lateinit var tvError: TextView
    private lateinit var tvStatus: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvProgressPercent: TextView
    private lateinit var panelContactActions: View
    private lateinit var btnWhatsapp: android.widget.Button
    private lateinit var btnWebsite: android.widget.Button
    private lateinit var tvAssigned: TextView

    companion object

    private lateinit var assignedPanel: View
    private lateinit var rvServers: RecyclerView
    private lateinit var tvServersTitle: TextView
    private lateinit var progressContainer: View
    private lateinit var btnConnectCurrent: android.widget.Button
    private lateinit var btnServerExternal: android.widget.Button
    private lateinit var btnChooseOther: android.widget.Button

    private var connectJob: Job? = null

    private fun attemptSilentAutoLogin(pin: String) {
        // Initialisation rapide UI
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

        // Hides the PIN form and shows only the loading panel while the stored PIN is checked
        // silently.
        findViewById<View>(R.id.pin_scroll).visibility = View.GONE
        findViewById<View>(R.id.panel_silent_loading).visibility = View.VISIBLE

        etPin.setText(pin)

        // A failed anonymous sign-in is swallowed here, so the silent verification still runs
        // without a user.
        scope.launch {
            // On s'assure que l'auth anonyme est ok avant la vérification silencieuse
            runCatching { Firebase.auth.signInAnonymously().await() }
            processPinVerification(pin, silent = true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        connectJob?.cancel()
        // The scope runs on the main thread, so cancelling it stops pending work from touching
        // views after destroy.
        scope.cancel()
    }

    private fun showError(msg: String?) {
        tvError.text = msg
        tvError.visibility = View.VISIBLE
    }

    private fun setStatus(msg: String?, visible: Boolean = true) {
        // A null message shows as empty text.
        tvStatus.text = msg ?: ""
        tvStatus.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private suspend fun ensureFirebaseAuthReady() {
        var lastErr: Throwable? = null
        // Up to 3 sign-in attempts with a 450 ms pause between them and none after the last, so at
        // most about 900 ms of waiting. The user is checked before and after each attempt, and any
        // existing session returns at once.
        for (attempt in 0 until 3) {
            if (Firebase.auth.currentUser != null) return
            try {
                Firebase.auth.signInAnonymously().await()
                // A call that completes without error but leaves no user ends with no error
                // detail, so the message has no code or text.
                lastErr = null
            } catch (e: Throwable) {
                lastErr = e
            }
            if (Firebase.auth.currentUser != null) return
            if (attempt < 2) delay(450)
        }

        // The error code is read only when the last failure is a FirebaseAuthException. The
        // message is cut to 160 characters, and the original error is kept as the cause.
        val code = (lastErr as? FirebaseAuthException)?.errorCode
        val msg = lastErr?.message?.take(160)
        val detail = buildString {
            append("Connexion Firebase impossible (auth)")
            if (!code.isNullOrBlank()) append(" [$code]")
            if (!msg.isNullOrBlank()) append(": $msg")
        }
        throw IllegalStateException(detail, lastErr)
    }

    private fun authDebugString(): String {
        val u = Firebase.auth.currentUser ?: return "auth=NONE"
        // Only the first 8 characters of the uid are shown.
        val uid = u.uid.take(8)
        val isAnon = u.isAnonymous
        return "auth=OK uid=$uid anon=$isAnon"
    }
}
