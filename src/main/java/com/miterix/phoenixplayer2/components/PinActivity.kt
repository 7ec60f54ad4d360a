package com.miterix.phoenixplayer2.components

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.ui.AnimeVideoBackgroundView
import com.miterix.phoenixplayer2.utils.SelectKeyDebouncer
import com.miterix.phoenixplayer2.utils.TrialManager
import com.miterix.phoenixplayer2.utils.TrialStatus
import com.miterix.phoenixplayer2.utils.TvMenuFocus
import com.miterix.phoenixplayer2.utils.UserPrefs
import com.miterix.phoenixplayer2.utils.applyEdgeToEdgeContentPadding
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded
import com.miterix.phoenixplayer2.utils.isHandheldDevice
import com.miterix.phoenixplayer2.utils.isTvLikeDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PinActivity : FragmentActivity() {
    private lateinit var etPin: EditText

    companion object {
        const val EXTRA_CONTINUE_STREAMING = "extra_continue_streaming"
        const val EXTRA_SHOW_SERVER_LIST = "extra_show_server_list"
    }

    private var tvError: TextView? = null
    private var btnContinue: Button? = null
    private var btnChooseOther: Button? = null
    private var btnConnectCurrent: Button? = null
    private var tvStatus: TextView? = null
    private var tvAssigned: TextView? = null
    private var tvSubtitle: TextView? = null
    private var tvServersTitle: TextView? = null
    private var assignedPanel: View? = null
    private var panelContactActions: View? = null
    private var btnServerExternal: Button? = null
    private var rvServers: RecyclerView? = null
    private var progressContainer: View? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var tvProgressPercent: TextView
    private var connectJob: Job? = null

    private val scope = CoroutineScope(Dispatchers.Main)
    private lateinit var db: FirebaseFirestore
    private var userId: String? = null
    private var assignedServer: ServerDoc? = null
    private var lastLoadedServers: List<ServerDoc>? = null
    private var userName: String = ""
    private var userEmail: String = ""

    private var btnWhatsapp: Button? = null
    private var btnWebsite: Button? = null
    private var serversLoadJob: Job? = null

    private val selectDebouncer = SelectKeyDebouncer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTvLandscapeIfNeeded(this)
        // Initializing a default FirebaseApp that already exists throws, so only initialize when
        // none is registered; this must run before Firebase.firestore.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
        db = Firebase.firestore
        setContentView(R.layout.activity_pin)

        val rootLayout = findViewById<View>(R.id.pin_root)
        applyEdgeToEdgeContentPadding(this, rootLayout)

        setupBackgroundPlayback()

        if (isHandheldDevice(applicationContext)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        // Both session extras return early, so the PIN UI is never bound on these paths and etPin
        // stays uninitialized.
        if (intent.getBooleanExtra(EXTRA_CONTINUE_STREAMING, false)) {
            resumeStreamingFromSession()
            return
        }
        if (intent.getBooleanExtra(EXTRA_SHOW_SERVER_LIST, false)) {
            showServerListFromSession()
            return
        }

        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val savedPin = prefs.getString("saved_pin", null)
        val changeUserRequested = UserPrefs.isChangeUserRequested(this)

        // A stored 12-digit PIN logs in silently unless the user asked to switch accounts
        if (changeUserRequested || savedPin.isNullOrEmpty() || savedPin.length != 12) {
            bindPinUi()
            return
        }

        attemptSilentAutoLogin(savedPin)
    }

    private fun handleTrialEntry() {
        // Replaces the layout set in onCreate, so the root padding has to be applied again on the
        // new views.
        setContentView(R.layout.activity_pin)
        val rootLayout = findViewById<View>(R.id.pin_root)
        applyEdgeToEdgeContentPadding(this, rootLayout)
        findViewById<AnimeVideoBackgroundView>(R.id.anime_background).visibility = View.GONE

        // The scope runs on Dispatchers.Main, so the toasts, activity starts and finish() calls
        // below happen on the UI thread.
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
                    // The expiry timer is armed before the PIN fetch, so it still fires if the
                    // session continues past the remaining time.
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
                        // Without this return, the code would attempt a login with a null PIN
                        // after finish().
                        return@launch
                    }
                    attemptSilentAutoLogin(trialPin)
                }
            }
        }
    }

    private fun scheduleTrialExpiry(remainingMs: Long) {
        // A zero or negative remaining time schedules nothing.
        if (remainingMs <= 0L) return
        window.decorView.postDelayed({
            // Skips the expired screen if the activity is already closing, so it is not started
            // twice.
            if (!isFinishing) {
                TrialExpiredActivity.start(this)
                finish()
            }
        }, remainingMs)
    }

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
        // Keys that arrive before the PIN UI is bound fall through to the default handling.
        if (event == null || !::etPin.isInitialized) {
            return super.onKeyDown(keyCode, event)
        }
        val digit = TvMenuFocus.digitFromKeyEvent(keyCode)
        // With repeatCount == 0, holding a key adds one digit, not a stream of them.
        if (digit != null && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            appendPinDigit(digit)
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_DEL &&
            event.action == KeyEvent.ACTION_DOWN &&
            event.repeatCount == 0
        ) {
            val next = TvMenuFocus.deletePinDigit(etPin.text?.toString().orEmpty())
            etPin.setText(next)
            // setText moves the cursor to the start, so it is put back at the end for the next
            // digit.
            etPin.setSelection(next.length)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun appendPinDigit(digit: Char) {
        val next = TvMenuFocus.appendPinDigit(etPin.text?.toString().orEmpty(), digit)
        etPin.setText(next)
        etPin.setSelection(next.length)
    }

    private fun setupTvKeypad() {
        // Handheld devices keep the soft keyboard; only TV-like devices get the on-screen keypad.
        if (!isTvLikeDevice(this)) return
        val keypad = findViewById<View>(R.id.pin_tv_keypad)
        keypad?.visibility = View.VISIBLE
        // The soft keyboard is suppressed so it does not cover the keypad when the field gains
        // focus.
        etPin.setShowSoftInputOnFocus(false)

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
            btn.setOnClickListener { etPin.setText("") }
        }
    }

}
