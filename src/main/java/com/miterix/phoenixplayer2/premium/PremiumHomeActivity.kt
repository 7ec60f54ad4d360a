/*
 * The activity is started with a Portal serialized under "intent_portal" and finishes at once if
 * that extra is missing. onCreate fixes orientation, runs the trial check and pads the layout. It
 * then fills the logged-in and expiry lines from the saved stream session and the portal, and
 * wires three content cards and three buttons that pass the portal on to the next screen. onResume
 * recomputes the adult-content icon, so a lock change made in another screen shows on return. The
 * change-user button sets a preference flag, opens the PIN screen and closes this one.
 */
package com.miterix.phoenixplayer2.premium

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.components.PinActivity
import com.miterix.phoenixplayer2.components.VodBrowserActivity
import com.miterix.phoenixplayer2.components.ZapActivity
import com.miterix.phoenixplayer2.components.showAdultLockDialog
import com.miterix.phoenixplayer2.databinding.ActivityPremiumHomeBinding
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.utils.FbStreamSession
import com.miterix.phoenixplayer2.utils.TrialEnforcer
import com.miterix.phoenixplayer2.utils.TvMenuFocus
import com.miterix.phoenixplayer2.utils.UpdateManager
import com.miterix.phoenixplayer2.utils.UserPrefs
import com.miterix.phoenixplayer2.utils.applyEdgeToEdgeContentPadding
import com.miterix.phoenixplayer2.utils.applyStreamingLandscape
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded

/**
 * Home of a connected portal: live TV, films and series, with the account's name and expiry.
 */
class PremiumHomeActivity : FragmentActivity() {

    companion object {
        /**
         * Portal is Serializable, so the whole object travels in the intent and is read back with
         * getSerializableExtra.
         */
        fun start(context: Context, portal: Portal) {
            context.startActivity(
                Intent(context, PremiumHomeActivity::class.java)
                    .putExtra("intent_portal", portal)
            )
        }
    }

    private lateinit var binding: ActivityPremiumHomeBinding
    private lateinit var portal: Portal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTvLandscapeIfNeeded(this)
        applyStreamingLandscape(this)
        TrialEnforcer.enforce(this)
        binding = ActivityPremiumHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyEdgeToEdgeContentPadding(this, binding.root)

        // `as?` yields null both for a missing extra and for a wrong type. In either case the
        // activity finishes and onCreate returns before any listener is set.
        portal = intent.getSerializableExtra("intent_portal") as? Portal ?: run {
            finish()
            return
        }

        val session = FbStreamSession.load(this)
        // ifBlank turns an empty name into null, so a missing session and a blank name both show
        // "—".
        binding.tvLoggedin.text = getString(R.string.premium_logged_in, session?.userName?.ifBlank { null } ?: "—")
        val expiry = portal.expDate.orEmpty()
        binding.tvExpiration.text = getString(R.string.premium_expiration, expiry)
        // When there is no expiry date, the line is hidden rather than shown with an empty value.
        binding.tvExpiration.visibility = if (expiry.isBlank()) View.GONE else View.VISIBLE

        binding.cardLive.setOnClickListener { ZapActivity.start(this, portal) }
        binding.cardMovies.setOnClickListener { VodBrowserActivity.startMovies(this, portal) }
        binding.cardSeries.setOnClickListener { VodBrowserActivity.startSeries(this, portal) }
        binding.btnAdult.setOnClickListener { onAdultButtonClicked() }
        binding.btnUserinfo.setOnClickListener { showUserInfo() }
        binding.btnChangeuser.setOnClickListener {
            // PinActivity shows the PIN form instead of logging in silently with the stored PIN.
            UserPrefs.setChangeUserRequested(this, true)
            startActivity(Intent(this, PinActivity::class.java))
            finish()
        }

        // All six focusable views get the select-key handling, and focus starts on the live TV
        // card.
        listOf(
            binding.cardLive, binding.cardMovies, binding.cardSeries,
            binding.btnAdult, binding.btnUserinfo, binding.btnChangeuser,
        ).forEach { TvMenuFocus.wireSelectKey(it) }
        binding.cardLive.requestFocus()

        UpdateManager.checkForUpdate(this)
    }

    override fun onResume() {
        super.onResume()
        // The check skips the refresh if binding was never assigned.
        if (::binding.isInitialized) updateAdultIcon()
    }

    private fun updateAdultIcon() {
        // The icon shows "18+" while adult content is unlocked and a lock otherwise.
        binding.tvAdultIcon.text = if (UserPrefs.isAdultContentUnlocked(this)) "18+" else "🔒"
    }

    /** The same parent code as the film and series browser: unlocks adult content for 4 h, or locks it again. */
    private fun onAdultButtonClicked() = showAdultLockDialog { updateAdultIcon() }

    private fun showUserInfo() {
        val session = FbStreamSession.load(this)
        val message = buildString {
            // A blank user name or a missing session shows "—". The server line falls back to the
            // URL when the title is blank. The expiration line appears only when a date is set.
            append("Utilisateur : ${session?.userName?.ifBlank { null } ?: "—"}")
            append("\nIdentifiant : ${session?.userId ?: "—"}")
            append("\nServeur : ${portal.title.ifBlank { portal.url }}")
            if (!portal.expDate.isNullOrBlank()) append("\nExpiration : ${portal.expDate}")
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.premium_user_info)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }
}
