/*
 * Gates entry to the app behind a 12-digit account PIN checked against Firestore, then lets the
 * user pick or claim a server and connect to its portal. onCreate chooses one of four starts:
 * resuming a saved streaming session, showing the server list for a saved session, silently
 * re-verifying a stored PIN, or showing the empty PIN form. Verification runs in
 * processPinVerification on a Main-bound scope, switching to Dispatchers.IO for Firestore work,
 * and routeAfterPinVerified then routes by the saved app mode. assignedServer, userId and userName
 * are shared by the server list, the assigned-server panel, claimAndAssign and connectAndImport.
 * connectJob and serversLoadJob hold the latest job of each kind, so a new request cancels the
 * older one.
 */
package com.miterix.phoenixplayer2.components

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.cloudgaming.BetterXcloudAppLauncher
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.premium.PremiumHomeActivity
import com.miterix.phoenixplayer2.ui.AnimeVideoBackgroundView
import com.miterix.phoenixplayer2.utils.AppModePrefs
import com.miterix.phoenixplayer2.utils.CrashReporter
import com.miterix.phoenixplayer2.utils.FbStreamSession
import com.miterix.phoenixplayer2.utils.SelectKeyDebouncer
import com.miterix.phoenixplayer2.utils.TrialManager
import com.miterix.phoenixplayer2.utils.TrialStatus
import com.miterix.phoenixplayer2.utils.TvMenuFocus
import com.miterix.phoenixplayer2.utils.UserPrefs
import com.miterix.phoenixplayer2.utils.applyEdgeToEdgeContentPadding
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded
import com.miterix.phoenixplayer2.utils.isHandheldDevice
import com.miterix.phoenixplayer2.utils.isTvLikeDevice
import kotlin.comparisons.compareBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * All coroutines run on scope, which is tied to this activity and cancelled in onDestroy. The
 * lateinit view fields are only usable after one of the binding paths has run, which is why
 * onKeyDown checks etPin before touching it.
 */
class PinActivity : FragmentActivity() {
    /**
     * Holds the PIN being typed. The text watcher added in bindPinUi keeps it to at most 12
     * digits, and code fills it with a stored or session PIN before that watcher is attached.
     */
    private lateinit var etPin: EditText

    companion object {
        /**
         * Boolean intent extra read in onCreate. When true, the activity skips PIN entry and
         * resumes from the saved FbStreamSession. It is checked before EXTRA_SHOW_SERVER_LIST, so
         * if both are set this one wins.
         */
        const val EXTRA_CONTINUE_STREAMING = "extra_continue_streaming"
        /**
         * Boolean intent extra that opens straight onto the server list for the saved session,
         * with the PIN form hidden.
         */
        const val EXTRA_SHOW_SERVER_LIST = "extra_show_server_list"
    }

    private lateinit var btnContinue: Button

    private lateinit var tvSubtitle: TextView
    internal lateinit var tvError: TextView
    private lateinit var tvStatus: TextView

    private lateinit var rvServers: RecyclerView
    private lateinit var tvServersTitle: TextView

    // Panel après PIN validation
    private lateinit var assignedPanel: View
    private lateinit var tvAssigned: TextView
    private lateinit var btnConnectCurrent: Button
    private lateinit var btnServerExternal: Button
    private lateinit var btnChooseOther: Button
    /**
     * Server currently tied to the user, or null. Each manual submit clears it, and it is set
     * either from the user document or after a successful claim. The Connect and external-server
     * buttons do nothing while it is null, and loadAndShowServers uses its id to sort it to the
     * top.
     */
    private var assignedServer: ServerDoc? = null

    // UI import
    private lateinit var progressContainer: View
    internal lateinit var progressBar: ProgressBar
    internal lateinit var tvProgressPercent: TextView

    /**
     * Display name from the user document or the saved session. It is shown in the subtitle and
     * passed as assignedToName when a server is claimed.
     */
    internal var userName: String = ""
    private var userEmail: String = ""
    /**
     * Firestore id of the verified user. It stays null until a PIN is verified or a session is
     * loaded, and claimAndAssign refuses to run without it.
     */
    private var userId: String? = null

    // Boutons contact
    private lateinit var panelContactActions: View
    private lateinit var btnWhatsapp: Button
    private lateinit var btnWebsite: Button

    /**
     * Main-thread scope for every coroutine here, so UI updates need no dispatcher switch; network
     * and database work is wrapped in withContext(Dispatchers.IO).
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Latest portal connection. connectAndImport cancels it before launching another, so a second
     * request replaces the first instead of running beside it.
     */
    private var connectJob: Job? = null
    internal lateinit var db: FirebaseFirestore
    /**
     * Last list pushed to the adapter. loadAndShowServers compares against it to skip resetting
     * the rows when ids and assignees are unchanged.
     */
    private var lastLoadedServers: List<ServerDoc>? = null
    /**
     * Pending server-list load. It is cancelled at the start of each new load, so an older, slower
     * result cannot overwrite a newer one.
     */
    private var serversLoadJob: Job? = null

    /**
     * Filters key events for the Continue button, so that one Enter or D-pad centre press fires a
     * single click.
     */
    private val selectDebouncer = SelectKeyDebouncer()

    /**
     * Firebase is initialized only when no app exists yet, because initializing the default app
     * twice fails. db must be set before any lookup in the paths below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashReporter.init(this)
        applyTvLandscapeIfNeeded(this)
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
        db = Firebase.firestore
        setContentView(R.layout.activity_pin)

        val rootLayout = findViewById<View>(R.id.pin_root)
        applyEdgeToEdgeContentPadding(this, rootLayout)

        setupBackgroundPlayback()

        if (isHandheldDevice(applicationContext)) {
            // Phones and tablets are locked to landscape, following the sensor between the two
            // landscape orientations.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        // Both session extras return early; each path binds the PIN UI itself once its session is
        // loaded.
        if (intent.getBooleanExtra(EXTRA_CONTINUE_STREAMING, false)) {
            resumeStreamingFromSession()
            return
        }
        if (intent.getBooleanExtra(EXTRA_SHOW_SERVER_LIST, false)) {
            showServerListFromSession()
            return
        }

        // The stored PIN lives in the private app_prefs file. processPinVerification writes it
        // after a success and removes it on each rejection.
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val savedPin = prefs.getString("saved_pin", null)
        val changeUserRequested = UserPrefs.isChangeUserRequested(this)

        // A stored 12-digit PIN logs in silently unless the user asked to switch accounts
        if (changeUserRequested || savedPin.isNullOrEmpty() || savedPin.length != 12) {
            bindPinUi()
            return
        }

        // Example: a stored 12-digit value with no change-user flag comes here. A null, empty or
        // 5-character value, or a set flag, goes to the form instead.
        attemptSilentAutoLogin(savedPin)
    }

    private fun handleTrialEntry() {
        setContentView(R.layout.activity_pin)
        val rootLayout = findViewById<View>(R.id.pin_root)
        applyEdgeToEdgeContentPadding(this, rootLayout)
        findViewById<AnimeVideoBackgroundView>(R.id.anime_background).visibility = View.GONE

        scope.launch {
            when (val status = TrialManager.resolve(this@PinActivity)) {
                is TrialStatus.Expired -> {
                    TrialExpiredActivity.start(this@PinActivity)
                    finish()
                }
                is TrialStatus.Error -> {
                    Toast.makeText(this@PinActivity, status.message, Toast.LENGTH_LONG).show()
                    TrialExpiredActivity.start(this@PinActivity)
                    finish()
                }
                is TrialStatus.Active -> {
                    scheduleTrialExpiry(status.remainingMs)
                    val trialPin = TrialManager.fetchTrialPin()
                    if (trialPin == null) {
                        Toast.makeText(
                            this@PinActivity,
                            "Configuration essai manquante (Firebase app_config/eval).",
                            Toast.LENGTH_LONG
                        ).show()
                        TrialExpiredActivity.start(this@PinActivity)
                        finish()
                        return@launch
                    }
                    attemptSilentAutoLogin(trialPin)
                }
                // Without a trial there is nothing to check: the user enters a PIN as usual.
                TrialStatus.NotTrialBuild -> bindPinUi()
            }
        }
    }

    private fun scheduleTrialExpiry(remainingMs: Long) {
        if (remainingMs <= 0L) return
        window.decorView.postDelayed({
            if (!isFinishing) {
                TrialExpiredActivity.start(this)
                finish()
            }
        }, remainingMs)
    }

    /**
     * On TV-like devices the animated background is hidden and never started; elsewhere playback
     * begins right away.
     */
    private fun setupBackgroundPlayback() {
        val backgroundView = findViewById<AnimeVideoBackgroundView>(R.id.anime_background)
        if (isTvLikeDevice(this)) {
            backgroundView.visibility = View.GONE
        } else {
            backgroundView.startPlayback()
        }
    }

    // Remote digit keys and DEL edit the PIN field directly
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // etPin is lateinit and is only assigned by the binding code, so key presses that arrive
        // before binding fall through to default handling instead of throwing.
        if (event == null || !::etPin.isInitialized) {
            return super.onKeyDown(keyCode, event)
        }
        val digit = TvMenuFocus.digitFromKeyEvent(keyCode)
        // repeatCount == 0 ignores auto-repeat, so holding a digit key adds one digit rather than
        // many.
        if (digit != null && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            appendPinDigit(digit)
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_DEL &&
            event.action == KeyEvent.ACTION_DOWN &&
            event.repeatCount == 0
        ) {
            // deletePinDigit computes the shorter text. Setting it runs the text watcher again,
            // and the cursor is moved to the end so further digits append.
            val next = TvMenuFocus.deletePinDigit(etPin.text?.toString().orEmpty())
            etPin.setText(next)
            etPin.setSelection(next.length)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun appendPinDigit(digit: Char) {
        // Goes through TvMenuFocus.appendPinDigit and setText, so the watcher from bindPinUi still
        // filters the result and auto-submits when the 12th digit lands.
        val next = TvMenuFocus.appendPinDigit(etPin.text?.toString().orEmpty(), digit)
        etPin.setText(next)
        etPin.setSelection(next.length)
    }

    private fun setupTvKeypad() {
        // Only TV-like devices get the on-screen keypad; other devices use the soft keyboard.
        if (!isTvLikeDevice(this)) return
        val keypad = findViewById<View>(R.id.pin_tv_keypad)
        keypad?.visibility = View.VISIBLE
        // Focusing the field must not raise the soft keyboard, because the keypad and the remote's
        // digit keys take its place.
        etPin.setShowSoftInputOnFocus(false)

        // Each keypad button types the digit paired with it. A button missing from the layout is
        // skipped by the ?.let below.
        listOf(
            R.id.pin_key_0 to '0',
            R.id.pin_key_1 to '1',
            R.id.pin_key_2 to '2',
            R.id.pin_key_3 to '3',
            R.id.pin_key_4 to '4',
            R.id.pin_key_5 to '5',
            R.id.pin_key_6 to '6',
            R.id.pin_key_7 to '7',
            R.id.pin_key_8 to '8',
            R.id.pin_key_9 to '9'
        ).forEach { (viewId, digit) ->
            findViewById<Button>(viewId)?.let { btn ->
                TvMenuFocus.wireSelectKey(btn)
                btn.setOnClickListener { appendPinDigit(digit) }
            }
        }

        findViewById<Button>(R.id.pin_key_del)?.let { btn ->
            TvMenuFocus.wireSelectKey(btn)
            btn.setOnClickListener {
                val next = TvMenuFocus.deletePinDigit(etPin.text?.toString().orEmpty())
                etPin.setText(next)
                etPin.setSelection(next.length)
            }
        }
        findViewById<Button>(R.id.pin_key_clear)?.let { btn ->
            TvMenuFocus.wireSelectKey(btn)
            // Clearing runs the watcher with an empty string, which hides messages and disables
            // Continue.
            btn.setOnClickListener { etPin.setText("") }
        }
    }

    /**
     * Binds every view field and attaches all form listeners. It may run after the fields were
     * already assigned elsewhere: it looks up the same views again and replaces any click listener
     * or adapter set before it. Callers that prefill the PIN do so before calling this, so the
     * watcher does not auto-submit that PIN.
     */
    private fun bindPinUi() {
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
        // Both contact buttons open their link with an ACTION_VIEW intent, which leaves the choice
        // of app to the system.
        btnWhatsapp.setOnClickListener {
            val phone = "10000000000"
            val url = "https://wa.me/$phone"
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            startActivity(intent)
        }
        btnWebsite.setOnClickListener {
            val url = "https://www.vendor.example/"
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            startActivity(intent)
        }

        // Nested scrolling is turned off here, and adjustServerListHeight later sizes the list to
        // its content.
        rvServers.isNestedScrollingEnabled = false
        rvServers.layoutManager = LinearLayoutManager(this@PinActivity)
        // Tapping a free server row claims it for the current user through claimAndAssign.
        rvServers.adapter = ServersAdapter { claimAndAssign(it) }
        rvServers.setHasFixedSize(false)

        // Gestion de l'input PIN
        etPin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val raw = s?.toString().orEmpty()
                // Every change, whether typed or set in code, goes through updatePinUi. That call
                // may rewrite the text and so enter this callback again.
                updatePinUi(raw)
            }
        })

        // Continue runs the same submit as the auto-submit on the 12th digit, including its own
        // 12-digit check.
        btnContinue.setOnClickListener { submitPin() }

        // Support TV : Enter / D-pad center déclenche le clic (avec anti-rebond)
        btnContinue.setOnKeyListener { _, _, event ->
            if (!selectDebouncer.shouldFire(event)) return@setOnKeyListener false
            btnContinue.performClick()
            true
        }

        TvMenuFocus.wireSelectKey(btnWhatsapp)
        TvMenuFocus.wireSelectKey(btnWebsite)
        TvMenuFocus.wireSelectKey(btnConnectCurrent)
        TvMenuFocus.wireSelectKey(btnChooseOther)
        TvMenuFocus.wireSelectKey(btnServerExternal)

        // Builds a Portal from the assigned server, named "My Portal" when the server name is
        // blank, and passes the expiry text along.
        btnConnectCurrent.setOnClickListener {
            val cur = assignedServer ?: return@setOnClickListener
            connectAndImport(
                Portal(
                    name = cur.name.ifBlank { "My Portal" },
                    url = cur.url,
                    macAddress = cur.macAddress,
                    expiryText = cur.expText
                )
            )
        }

        // Passes the assigned server to LocalServerActivity, using its URL as both url and
        // stalkerUrl. This activity stays open.
        btnServerExternal.setOnClickListener {
            val cur = assignedServer ?: return@setOnClickListener
            LocalServerActivity.start(
                this,
                Portal(
                    name = cur.name.ifBlank { "My Portal" },
                    url = cur.url,
                    stalkerUrl = cur.url,
                    macAddress = cur.macAddress
                )
            )
        }

        // Hides the assigned panel and lists the servers. assignedServer is kept until another
        // server is actually claimed.
        btnChooseOther.setOnClickListener {
            assignedPanel.visibility = View.GONE
            setStatus("Choisissez un serveur libre à assigner (le serveur actuel ne change qu'après validation ici).")
            loadAndShowServers(includeAssigned = false, showAll = true)
        }

        // Asks PinSecurity whether a PIN is configured and calls ensureDefaultPinInitialized when
        // it is not. The subtitle is set once that check returns, so it can change a moment after
        // the rest of binding.
        scope.launch {
            val pinSecurity = PinSecurity()
            val pinConfigured = pinSecurity.isPinConfigured(this@PinActivity)
            if (!pinConfigured) {
                pinSecurity.ensureDefaultPinInitialized(this@PinActivity)
            }
            withContext(Dispatchers.Main) {
                tvSubtitle.text = if (pinConfigured) {
                    "Entrez un code PIN personnalisé à 5 chiffres"
                } else {
                    "Code PIN par défaut. Changez-le dans Paramètres."
                }
            }
        }

        setupTvKeypad()

        // On TV the first keypad key takes focus, so the remote can be used at once; elsewhere the
        // PIN field takes focus.
        if (isTvLikeDevice(this@PinActivity)) {
            findViewById<Button>(R.id.pin_key_1)?.requestFocus()
        } else {
            etPin.requestFocus()
        }
    }

    /**
     * Logs in with a known PIN while the form stays hidden behind the loading panel. The view
     * fields are assigned here, then bindPinUi attaches the listeners after the PIN is written, so
     * the watcher does not submit it a second time. Verification runs with silent set, so on any
     * failure showPinFormAfterSilentFailure brings the form back.
     */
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

        findViewById<View>(R.id.pin_scroll).visibility = View.GONE
        findViewById<View>(R.id.panel_silent_loading).visibility = View.VISIBLE

        etPin.setText(pin)
        // Listeners and adapter come after the PIN is in the field, so it is not submitted twice.
        bindPinUi()

        // AnonymousSignIn runs first. processPinVerification then calls ensureFirebaseAuthReady,
        // which returns at once when a user is already signed in.
        scope.launch {
            // On s'assure que l'auth anonyme est ok avant la vérification silencieuse
            AnonymousSignIn().run()
            processPinVerification(pin, silent = true)
        }
    }

    /**
     * connectJob is a child of scope, so cancelling scope alone would already stop it. Together,
     * these calls stop every coroutine this activity started.
     */
    override fun onDestroy() {
        super.onDestroy()
        connectJob?.cancel()
        scope.cancel()
    }

    /**
     * Shows the error line. It stays visible until something hides it, such as the next submit or
     * a text change.
     */
    private fun showError(msg: String?) {
        tvError.text = msg
        tvError.visibility = View.VISIBLE
    }

    /**
     * A null message clears the text. Passing visible=false hides the status line, which the error
     * paths do after showing an error.
     */
    internal fun setStatus(msg: String?, visible: Boolean = true) {
        tvStatus.text = msg ?: ""
        tvStatus.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Makes sure a Firebase user exists, signing in anonymously up to three times with 450 ms
     * between tries, so at most 900 ms of waiting. It returns as soon as currentUser is non-null.
     * After the third failure it throws an IllegalStateException whose message starts with the
     * text that processPinVerification matches to show its auth hint.
     */
    private suspend fun ensureFirebaseAuthReady() {
        var lastErr: Throwable? = null
        for (attempt in 0 until 3) {
            if (Firebase.auth.currentUser != null) return
            try {
                Firebase.auth.signInAnonymously().await()
                lastErr = null
            } catch (e: Throwable) {
                lastErr = e
            }
            if (Firebase.auth.currentUser != null) return
            if (attempt < 2) delay(450)
        }

        // The detail joins the fixed prefix, the auth error code in brackets when there is one,
        // and at most 160 characters of the cause's message. If no exception was caught, the cause
        // is null and only the prefix remains.
        val code = (lastErr as? FirebaseAuthException)?.errorCode
        val msg = lastErr?.message?.take(160)
        val detail = buildString {
            append("Connexion Firebase impossible (auth)")
            if (!code.isNullOrBlank()) append(" [$code]")
            if (!msg.isNullOrBlank()) append(": $msg")
        }
        throw IllegalStateException(detail, lastErr)
    }

    /**
     * Builds a short auth summary for the status line, keeping only the first 8 characters of the
     * uid.
     */
    private fun authDebugString(): String {
        val u = Firebase.auth.currentUser ?: return "auth=NONE"
        val uid = u.uid.take(8)
        val isAnon = u.isAnonymous
        return "auth=OK uid=$uid anon=$isAnon"
    }

    /**
     * Resets the panels and assignedServer before each manual attempt, so a failed attempt does
     * not leave the previous server choice on screen.
     */
    private fun submitPin() {
        tvError.visibility = View.GONE
        panelContactActions.visibility = View.GONE
        rvServers.visibility = View.GONE
        tvServersTitle.visibility = View.GONE
        assignedPanel.visibility = View.GONE
        assignedServer = null
        val pin = etPin.text?.toString()?.trim().orEmpty()

        // Leading and trailing spaces are trimmed first. Example: "123456789012" passes, while
        // eleven digits or any letter fails.
        if (!pin.matches(Regex("^\\d{12}$"))) {
            showError("PIN invalide. Entrez 12 chiffres.")
            return
        }

        // Continue stays disabled until processPinVerification finishes; it re-enables the button
        // on each return path and in its error handler.
        btnContinue.isEnabled = false
        setStatus("Vérification du PIN…")

        scope.launch {
            processPinVerification(pin, silent = false)
        }
    }

    /**
     * Checks the PIN in this order: Firebase auth, account lookup, active flag, expiry. Each
     * rejection drops the stored PIN and saved session, so the next launch does not retry it
     * silently; it then shows the reason and re-enables Continue. With silent set, the status line
     * is left alone during the checks, and the hidden form is shown before any error.
     */
    private suspend fun processPinVerification(pin: String, silent: Boolean) {
        try {
            if (!silent) setStatus("Connexion Firebase…")
            ensureFirebaseAuthReady()
            if (!silent) setStatus("Firebase OK. ${authDebugString()}\nRecherche du compte…")

            // PinUserLookup runs on the IO dispatcher and gives the matching user document, or
            // null when there is none.
            val userDoc = withContext(Dispatchers.IO) { PinUserLookup(this@PinActivity, pin)() }
            if (userDoc == null) {
                if (silent) showPinFormAfterSilentFailure()
                showError("Aucun compte trouvé pour ce PIN.")
                getSharedPreferences("app_prefs", MODE_PRIVATE).edit().remove("saved_pin").apply()
                FbStreamSession.clear(this@PinActivity)
                setStatus(null, false)
                btnContinue.isEnabled = true
                return
            }

            // Only an explicit false blocks the account; a missing isActive field counts as
            // active.
            if (userDoc.getBoolean("isActive") == false) {
                if (silent) showPinFormAfterSilentFailure()
                showError("Compte désactivé. Contactez l'administrateur.")
                // For disabled or expired accounts the contact buttons appear, and focus moves to
                // the first of them.
                panelContactActions.visibility = View.VISIBLE
                btnWhatsapp.requestFocus()
                getSharedPreferences("app_prefs", MODE_PRIVATE).edit().remove("saved_pin").apply()
                FbStreamSession.clear(this@PinActivity)
                setStatus(null, false)
                btnContinue.isEnabled = true
                return
            }

            // expiresAt is compared with epoch milliseconds, and a missing value means no expiry.
            // Example: expiresAt 1,000 with the clock at 2,000 is expired; equal values are not.
            val expiresAt = userDoc.getLong("expiresAt")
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
            // Clearing the change-user flag lets the next launch use the stored PIN again, since
            // onCreate skips silent login while the flag is set.
            UserPrefs.setChangeUserRequested(this@PinActivity, false)

            userId = userDoc.id

            userName = userDoc.getString("name").orEmpty()
            userEmail = userDoc.getString("email").orEmpty()

            tvSubtitle.text = if (userName.isBlank()) "Bienvenue" else "Bienvenue, $userName"

            // lastActiveAt is written before routing, off the main thread.
            withContext(Dispatchers.IO) { PinUserActivityUpdate(this@PinActivity, userDoc)() }
            routeAfterPinVerified(pin, userDoc)
            // Re-enabled once routing returns, which matters for routes that keep this screen,
            // such as the assigned-server panel.
            btnContinue.isEnabled = true

        } catch (e: Exception) {
            // Errors are sorted by message text into three cases: the auth failure thrown by
            // ensureFirebaseAuthReady, Firestore permission errors, and everything else.
            if (silent) showPinFormAfterSilentFailure()
            val msg = e.message.orEmpty()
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
                    // Signing out and back in replaces the anonymous session. Any failure here is
                    // swallowed, and the permission error is still shown.
                    Firebase.auth.signOut()
                    ensureFirebaseAuthReady()
                    setStatus("Retry… ${authDebugString()}")
                    delay(300)
                } catch (_: Throwable) { }
                showError("Accès refusé (Firebase). Réessayez.\nSi ça continue: règles Firestore ou projet Firebase.")
            } else {
                showError("Erreur: ${e.message?.take(120) ?: "inconnue"}")
            }
            setStatus(null, false)
            btnContinue.isEnabled = true
        }
    }

    /**
     * Replaces the loading panel with the form. Success paths call it too, where it only makes
     * sure the form is visible. bindPinUi runs here only when the views were never bound.
     */
    private fun showPinFormAfterSilentFailure() {
        findViewById<View>(R.id.panel_silent_loading).visibility = View.GONE
        findViewById<View>(R.id.pin_scroll).visibility = View.VISIBLE
        if (!::btnContinue.isInitialized) bindPinUi()
        etPin.requestFocus()
    }

    /**
     * Session enregistrée : afficher la liste des serveurs libres tout de suite.
     */
    private fun showServerListFromSession() {
        // With no saved session, the form is bound and an error asks the user to enter the PIN
        // again.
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

        scope.launch {
            try {
                ensureFirebaseAuthReady()
                // ShowSessionUserLookup fetches the session's user document on the IO dispatcher.
                // A missing document means the session no longer matches an account.
                val userDoc = withContext(Dispatchers.IO) { ShowSessionUserLookup(this@PinActivity, session)() }
                if (!userDoc.exists()) {
                    showError("Session expirée. Reconnectez-vous avec votre PIN.")
                    return@launch
                }
                userName = userDoc.getString("name").orEmpty().ifBlank { session.userName }
                userEmail = userDoc.getString("email") ?: ""
                val assignedServerId = userDoc.getString("assignedServerId")
                val assignedUrl = userDoc.getString("serverUrl").orEmpty()
                val assignedMac = userDoc.getString("macAddress").orEmpty()
                // The assigned server is rebuilt only when id, URL and MAC are all present, and
                // its expiry text stays empty. It is kept so the list can sort it first, even
                // though this path shows the list rather than the assigned panel.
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
                loadAndShowServers(includeAssigned = false, showAll = true)
            } catch (e: Exception) {
                showError("Erreur: " + (e.message?.take(120) ?: "inconnue"))
                setStatus(null, false)
            }
        }
    }

    /**
     * Session enregistrée : relier l'écran PIN puis reprendre le streaming.
     */
    private fun resumeStreamingFromSession() {
        // With no saved session this returns at once, before any view is bound.
        val session = FbStreamSession.load(this) ?: return
        userId = session.userId
        userName = session.userName

        // The views are bound here one by one, and bindPinUi adds the form's listeners below.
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
            setStatus("Choisissez un serveur libre à assigner (le serveur actuel ne change qu'après validation ici).")
            loadAndShowServers(includeAssigned = false, showAll = true)
        }

        // The session PIN goes into the field before bindPinUi attaches the watcher, so it is
        // shown without triggering auto-submit.
        etPin.setText(session.pin)
        // The rest of the form's listeners ("Serveur (web/Xbox)" among them), after the PIN is in.
        bindPinUi()
        // Disabled after binding, so the prefilled form cannot be submitted while the account
        // loads.
        btnContinue.isEnabled = false
        setStatus("Chargement Fb Streaming\u2026")

        scope.launch {
            try {
                ensureFirebaseAuthReady()
                // ResumeSessionUserLookup loads the user document on IO. continueStreamingAfterPin
                // then shows either the assigned panel or the server list.
                val userDoc = withContext(Dispatchers.IO) { ResumeSessionUserLookup(this@PinActivity, session)() }
                if (!userDoc.exists()) {
                    showError("Session expirée. Reconnectez-vous avec votre PIN.")
                    return@launch
                }
                continueStreamingAfterPin(userDoc)
            } catch (e: Exception) {
                showError("Erreur: ${e.message?.take(120) ?: "inconnue"}")
            }
        }
    }

    /**
     * Saves the session, then routes by the saved app mode. Cloud gaming hands off to
     * BetterXcloudAppLauncher with finish as its callback. Streaming stays on this screen to show
     * the server. Any other mode value opens the mode selector and closes this screen.
     */
    private suspend fun routeAfterPinVerified(pin: String, userDoc: DocumentSnapshot) {
        // Always save user session after PIN success
        FbStreamSession.save(this, pin, userDoc.id, userName)
        
        when (AppModePrefs.getSavedMode(this)) {
            AppModePrefs.MODE_CLOUD_GAMING -> {
                BetterXcloudAppLauncher.handleCloudGamingRequest(this) { finish() }
            }
            AppModePrefs.MODE_STREAMING -> {
                continueStreamingAfterPin(userDoc)
            }
            else -> {
                ModeSelectorActivity.start(this)
                finish()
            }
        }
    }

    /**
     * Turns the user document into assignedServer and shows the assigned panel. Without a complete
     * assignment it falls back to the server list.
     */
    private suspend fun continueStreamingAfterPin(userDoc: DocumentSnapshot) {
        // After a silent login the form and its panels are still hidden behind the loading panel.
        showPinFormAfterSilentFailure()
        val assignedServerId = userDoc.getString("assignedServerId")
        val serverUrl = userDoc.getString("serverUrl") ?: ""
        val macAddress = userDoc.getString("macAddress") ?: ""
        val label = userDoc.getString("serverName") ?: ""

        // Id, URL and MAC are all needed to connect; if any one is missing, the user must pick a
        // server.
        if (assignedServerId.isNullOrBlank() || serverUrl.isBlank() || macAddress.isBlank()) {
            setStatus("Aucun serveur assigné. Choisissez un serveur à assigner…")
            loadAndShowServers(includeAssigned = false, showAll = true)
            return
        }

        // fetchExpText reads the expiry label for the assigned server id on the IO dispatcher.
        val expText = withContext(Dispatchers.IO) { fetchExpText(this@PinActivity, assignedServerId) }

        assignedServer = ServerDoc(
            id = assignedServerId,
            name = label,
            url = serverUrl,
            macAddress = macAddress,
            username = userDoc.getString("username") ?: "",
            password = userDoc.getString("password") ?: "",
            assignedToUserId = userId,
            expText = expText
        )

        showAssignedChoicePanel("Choisissez Connecter, Serveur (web/Xbox) ou Changer pour assigner un autre serveur.")
    }

    /**
     * Normalizes the field to digits only, at most 12. When filtering changed the text, it writes
     * the result back and returns; that write enters the watcher again with clean text, which then
     * runs the rest. Example: pasting "1234-5678-9012" becomes "123456789012", and the second pass
     * auto-submits it; a 13th digit is dropped.
     */
    private fun updatePinUi(raw: String) {
        val filtered = raw.filter { it.isDigit() }.take(12)
        if (filtered != raw) {
            etPin.setText(filtered)
            etPin.setSelection(filtered.length)
            return
        }

        // Any edit hides the previous error and status. Continue is enabled only at exactly 12
        // digits.
        tvError.visibility = View.GONE
        tvStatus.visibility = View.GONE
        btnContinue.isEnabled = filtered.length == 12

        // Auto-submit when PIN is complete (12 digits)
        if (filtered.length == 12) {
            submitPin()
        }
    }

    /**
     * Fetches the servers, orders them, and shows them with focus on the first row. With
     * includeAssigned, the assigned server goes first and its duplicate from the fetch is removed;
     * otherwise the list is sorted by the selectors below. An error or an empty result shows a
     * message and leaves the list hidden.
     */
    private fun loadAndShowServers(includeAssigned: Boolean, showAll: Boolean) {
        serversLoadJob?.cancel()
        tvError.visibility = View.GONE
        tvServersTitle.visibility = View.GONE
        rvServers.visibility = View.GONE

        serversLoadJob = scope.launch {
            try {
                setStatus("Chargement des serveurs…")

                // ServersLoad does the fetch on the IO dispatcher with the same showAll flag.
                var servers = withContext(Dispatchers.IO) { ServersLoad(this@PinActivity, showAll)() }
                val currentUserId = userId
                val assignedId = assignedServer?.id
                servers = if (includeAssigned) {
                    val assigned = assignedServer
                    if (assigned == null) {
                        servers
                    } else {
                        // Example: with assigned id B and fetched [A, B, C], the result is [B, A,
                        // C].
                        listOf(assigned) + servers.filter { it.id != assigned.id }
                    }
                } else {
                    // Because false sorts before true, the assigned server comes first, then
                    // free servers and this user's, then other users' servers, each by
                    // case-insensitive name.
                    servers.sortedWith(
                        compareBy<ServerDoc>(
                            NotPreferredIdSelector(assignedId),
                            AssignedToOtherUserSelector(currentUserId.orEmpty()),
                            ServerNameSelector,
                        )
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
                    // The adapter is reset only when the size differs, or when the id or assignee
                    // at some position differs from the last list. A change in name or expiry
                    // alone leaves the old rows on screen.
                    lastLoadedServers = servers
                    (rvServers.adapter as? ServersAdapter)?.setData(servers)
                    // Adjust list height to its content
                    adjustServerListHeight(servers.size)
                }
                tvServersTitle.visibility = View.VISIBLE
                rvServers.visibility = View.VISIBLE
                setStatus(null, visible = false)
                // Focus is requested after layout. The first row's holder may not exist yet, so it
                // is tried once more 80 ms later.
                rvServers.post {
                    rvServers.scrollToPosition(0)
                    rvServers.requestFocus()
                    val vh = rvServers.findViewHolderForAdapterPosition(0)
                    vh?.itemView?.requestFocus() ?: rvServers.postDelayed({
                        rvServers.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                    }, 80)
                }
            } catch (e: Exception) {
                showError("Erreur: ${e.message?.take(120) ?: "inconnue"}")
                setStatus(null, visible = false)
            }
        }
    }

    /**
     * Sets the list's height to wrap its content, and requestLayout applies the new parameters. A
     * count of zero or less leaves the layout untouched.
     */
    private fun adjustServerListHeight(itemCount: Int) {
        if (itemCount <= 0) return
        rvServers.isNestedScrollingEnabled = false
        // Size the list to its content
        val lp = rvServers.layoutParams
        lp.height = RecyclerView.LayoutParams.WRAP_CONTENT
        rvServers.layoutParams = lp
        rvServers.requestLayout()
    }

    /**
     * Reads every document in the servers collection and maps each to a ServerDoc, accepting other
     * field names: serverUrl for url, mac for macAddress, serverName for name, and expiration then
     * exp_date for expText. Documents with no URL or no MAC are dropped.
     */
    internal suspend fun loadServersFromCloud(showAll: Boolean): List<ServerDoc> {
        val snap = db.collection("servers").get().await()
        val servers = snap.documents.mapNotNull { d ->
            val url = d.getString("url").orEmpty().ifBlank { d.getString("serverUrl").orEmpty() }
            val mac = d.getString("macAddress").orEmpty().ifBlank { d.getString("mac").orEmpty() }

            if (url.isBlank() || mac.isBlank()) return@mapNotNull null

            ServerDoc(
                id = d.id,
                name = d.getString("name").orEmpty().ifBlank { d.getString("serverName").orEmpty() },
                url = url,
                macAddress = mac,
                username = d.getString("username") ?: "",
                password = d.getString("password") ?: "",
                assignedToUserId = d.getString("assignedToUserId"),
                assignedToName = d.getString("assignedToName"),
                expText = d.getString("expText").orEmpty().ifBlank { d.getString("expiration").orEmpty() }.ifBlank { d.getString("exp_date") ?: "" }
            )
        }

        // With showAll, assigned servers are kept and ordered by AssignedSelector, then by name
        // key. Otherwise only unassigned servers remain, sorted by ServerNameComparator; a blank
        // assignedToUserId counts as unassigned.
        return if (showAll) {
            servers.sortedWith(compareBy<ServerDoc>(AssignedSelector, ServerNameKeySelector))
        } else {
            servers
                .filter { it.assignedToUserId.isNullOrBlank() }
                .sortedWith(ServerNameComparator())
        }
    }

    // Panneau serveur déjà assigné :
    //   - tvAssigned affiche le serveur (nom + date d'expiration)
    //   - btnConnectCurrent reçoit le focus
    private fun showAssignedChoicePanel(status: String) {
        // Does nothing when no server is assigned. A blank name falls back to the URL, and the
        // expiry line is added only when there is expiry text.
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

    /**
     * Claims a free server for the current user, then shows it in the assigned panel. It refuses
     * without a userId, or when the server already has an assignee. The adapter only calls this
     * for unassigned rows, and the check here repeats that rule.
     */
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
                // Marque le serveur comme assigné à l'utilisateur (et l'écrit dans son compte)
                withContext(Dispatchers.IO) { ServerClaim(this@PinActivity, uid, server).run() }
                // The cached playlist belongs to the previous server, so it is invalidated before
                // the new one is used.
                UserPrefs.invalidatePlaylistCache(this@PinActivity)
                // The local copy is updated to match the claim, so the panel and later sorting see
                // this user as the assignee without a reload.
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

    /**
     * Connects to a portal, then opens PremiumHomeActivity and closes this screen. With a cached
     * playlist for the portal key, it only runs portalHandshake. Otherwise it gets a token and
     * runs the full connection, showing progress. Saving the portal through PortalRepository is
     * attempted, and a failure there is ignored so the user still reaches the home screen. Any
     * other failure hides progress, shows the error and re-enables Continue.
     */
    private fun connectAndImport(portalBase: Portal) {
        connectJob?.cancel()
        connectJob = scope.launch {
            try {
                btnContinue.isEnabled = false
                // Réutiliser la playlist en cache si existe pour ce portail
                val portalKey = UserPrefs.portalKey(portalBase.title, portalBase.url)
                val hasCache = UserPrefs.isPlaylistCachedFor(this@PinActivity, portalKey)
                if (hasCache) {
                    setStatus("Playlist en cache — connexion directe…")
                    val portal = withContext(Dispatchers.IO) {
                        portalHandshake(portalBase)
                    }
                    // Utiliser l'URL du portail comme fallback pour serverUrl
                    val portalFinal = if (portal.serverUrl.isBlank()) portal.copy(
                        serverUrl = portalBase.url
                    ) else portal
                    try {
                        val repository = PortalRepository(this@PinActivity)
                        withContext(Dispatchers.IO) { PortalInsertion(repository, portalFinal).run() }
                    } catch (_: Throwable) {}
                    UserPrefs.setChangeUserRequested(this@PinActivity, false)
                    PremiumHomeActivity.start(this@PinActivity, portalFinal)
                    finish()
                } else {
                    progressContainer.visibility = View.VISIBLE
                    // Progress is set by hand to 0, 2 and 5 percent between steps, and the bar is
                    // hidden once the connection finishes.
                    progressBar.progress = 0
                    tvProgressPercent.text = "0%"

                    setStatus("Résolution du serveur…")
                    progressBar.progress = 2
                    tvProgressPercent.text = "2%"

                    // The same ConnectManager instance is passed to both the token step and the
                    // connection step.
                    val cm = ConnectManager()
                    val portal = withContext(Dispatchers.IO) {
                        portalWithToken(portalBase, cm)
                    }

                    progressBar.progress = 5
                    tvProgressPercent.text = "5%"
                    setStatus("Connexion au portail…")
                    withContext(Dispatchers.IO) {
                        PortalConnection(cm, this@PinActivity, portal).run()
                    }

                    progressContainer.visibility = View.GONE

                    try {
                        val repository = PortalRepository(this@PinActivity)
                        withContext(Dispatchers.IO) { PortalCopyInsertion(repository, portal).run() }
                    } catch (_: Throwable) {}

                    UserPrefs.setChangeUserRequested(this@PinActivity, false)
                    // Only a fresh connection marks the portal as ownerUser; the cached path passes
                    // the portal through unchanged.
                    PremiumHomeActivity.start(this@PinActivity, portal.copy(ownerUser = true))
                    finish()
                }
            } catch (e: Exception) {
                progressContainer.visibility = View.GONE
                val detail = e.message?.take(140) ?: "erreur"
                showError("Connexion échouée: $detail")
                setStatus(null, false)
                btnContinue.isEnabled = true
            }
        }
    }


    /**
     * One server entry, built from a servers document, a user document or a claim. A null or blank
     * assignedToUserId means the server is free. expText is a display label and defaults to empty.
     */
    data class ServerDoc(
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

    // The adapter that lists servers and the row holder that displays each server.
    private class ServersAdapter(
        private val onSelect: (ServerDoc) -> Unit
    ) : RecyclerView.Adapter<ServersAdapter.VH>() {
        /**
         * Rows on screen. setData replaces the whole list and redraws every row.
         */
        private val data = mutableListOf<ServerDoc>()
        fun setData(list: List<ServerDoc>) {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }
        override fun getItemCount(): Int = data.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_server, parent, false)
            return VH(v)
        }
        /**
         * Free rows show the URL and an "Assigner" action. Assigned rows show the assignee's name,
         * are dimmed to half opacity with a muted title color, hide the action and ignore clicks.
         * Example: an unnamed row at position 0 is titled "Serveur 1".
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = data[position]
            val assigned = !item.assignedToUserId.isNullOrBlank()
            holder.title.text = item.name.takeIf { it.isNotBlank() } ?: "Serveur ${position + 1}"
            
            // Afficher le nom de l'assigné si le serveur est assigné, sinon son URL
            holder.url.text = if (assigned) {
                "Assigné - ${item.assignedToName ?: "—"}"
            } else {
                item.url
            }
            
            holder.action.text = if (assigned) "Assigné" else "Assigner"
            
            // Afficher la date d'expiration si disponible
            if (item.expText.isNotBlank()) {
                holder.exp.visibility = View.VISIBLE
                holder.exp.text = "Expire : ${item.expText}"
            } else {
                holder.exp.visibility = View.GONE
            }
            
            // Griser les serveurs déjà assignés
            holder.itemView.alpha = if (assigned) 0.5f else 1f
            
            // Changer la couleur du texte si assigné
            holder.title.setTextColor(if (assigned) 0xFF6B7280.toInt() else 0xFFE2E8F0.toInt())
            holder.action.visibility = if (assigned) View.GONE else View.VISIBLE
            
            // Rendre la ligne focusable pour la navigation
            holder.itemView.isFocusable = true
            // Rows can take focus in touch mode too, so a D-pad can move across them.
            holder.itemView.isFocusableInTouchMode = true
            
            holder.itemView.setOnClickListener {
                if (!assigned) {
                    onSelect(item)
                }
            }
            
            // Support TV remote
            holder.itemView.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Returning false, for assigned rows and for other keys, leaves the event to
                    // default handling such as moving focus.
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER,
                        KeyEvent.KEYCODE_ENTER,
                        KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                            if (!assigned) {
                                holder.itemView.performClick()
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                } else {
                    false
                }
            }
        }
        /**
         * Looks up the four text views once per holder, so binding only sets their content.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.tv_server_name)
            val url: TextView = v.findViewById(R.id.tv_server_url)
            val exp: TextView = v.findViewById(R.id.tv_server_exp)
            val action: TextView = v.findViewById(R.id.tv_server_action)
        }
    }
}
