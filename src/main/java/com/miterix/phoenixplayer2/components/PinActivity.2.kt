package com.miterix.phoenixplayer2.components

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.utils.SelectKeyDebouncer
import com.miterix.phoenixplayer2.utils.TvMenuFocus
import com.miterix.phoenixplayer2.utils.isTvLikeDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PinActivity : FragmentActivity() {
    private lateinit var etPin: EditText
    private lateinit var btnContinue: Button
    private lateinit var tvSubtitle: TextView
    private lateinit var tvError: TextView
    private lateinit var tvStatus: TextView
    private lateinit var rvServers: RecyclerView
    private lateinit var tvServersTitle: TextView

    private lateinit var assignedPanel: View
    private lateinit var tvAssigned: TextView
    private lateinit var btnConnectCurrent: Button
    private lateinit var btnServerExternal: Button
    private lateinit var btnChooseOther: Button

    private lateinit var progressContainer: View
    private lateinit var progressBar: ProgressBar
    private lateinit var tvProgressPercent: TextView

    private lateinit var panelContactActions: View
    private lateinit var btnWhatsapp: Button
    private lateinit var btnWebsite: Button

    /**
     * Coroutines launched here start on the main thread, so they may touch views directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val selectDebouncer = SelectKeyDebouncer()

    private var assignedServer: ServerDoc? = null

    companion object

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

        // Nested scrolling is turned off, so the server list scrolls with its parent and not on
        // its own inside it.
        rvServers.isNestedScrollingEnabled = false
        rvServers.layoutManager = LinearLayoutManager(this@PinActivity)
        // Tapping a server row claims that server and assigns it.
        rvServers.adapter = ServersAdapter { claimAndAssign(it) }
        // Not a fixed size: the list's height may change as the set of servers changes.
        rvServers.setHasFixedSize(false)

        // Gestion de l'input PIN
        etPin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as an empty PIN.
                val raw = s?.toString().orEmpty()
                updatePinUi(raw)
            }
        })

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

        btnConnectCurrent.setOnClickListener {
            // With no assigned server, the click does nothing.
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

        btnServerExternal.setOnClickListener {
            val cur = assignedServer ?: return@setOnClickListener
            // The same server URL fills both url and stalkerUrl. No expiry text is passed on this
            // path.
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

        btnChooseOther.setOnClickListener {
            // The current assignment stays unchanged here. It only changes once a server is
            // claimed from the list.
            assignedPanel.visibility = View.GONE
            setStatus("Choisissez un serveur libre à assigner (le serveur actuel ne change qu'après validation ici).")
            loadAndShowServers(includeAssigned = false, showAll = true)
        }

        scope.launch {
            val pinSecurity = PinSecurity()
            // The default PIN is set up only when no PIN is configured yet. The subtitle uses the
            // value read before that step, so a first run shows the default-PIN hint.
            val pinConfigured = pinSecurity.isPinConfigured(this@PinActivity)
            if (!pinConfigured) {
                pinSecurity.ensureDefaultPinInitialized(this@PinActivity)
            }
            // The scope already runs on Main, so this switch keeps the UI update on the main
            // thread.
            withContext(Dispatchers.Main) {
                tvSubtitle.text = if (pinConfigured) {
                    "Entrez un code PIN personnalisé à 5 chiffres"
                } else {
                    "Code PIN par défaut. Changez-le dans Paramètres."
                }
            }
        }

        setupTvKeypad()

        // On TV-like devices, focus starts on the first keypad key for D-pad entry. Other devices
        // focus the text field instead.
        if (isTvLikeDevice(this@PinActivity)) {
            findViewById<Button>(R.id.pin_key_1)?.requestFocus()
        } else {
            etPin.requestFocus()
        }
    }

}
