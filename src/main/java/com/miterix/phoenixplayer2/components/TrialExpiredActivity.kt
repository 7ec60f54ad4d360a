/*
 * Shown once the trial has ended; it offers two buttons that each open a fixed web address in
 * whatever app handles ACTION_VIEW for it. Both buttons are wired for remote select keys, with
 * focus on the first.
 */
package com.miterix.phoenixplayer2.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.miterix.phoenixplayer2.databinding.ActivityTrialExpiredBinding
import com.miterix.phoenixplayer2.utils.TvMenuFocus
import com.miterix.phoenixplayer2.utils.applyEdgeToEdgeContentPadding
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded

/**
 * Shown once the trial has ended; it only offers the contact buttons. It never calls
 * TrialEnforcer itself, since the enforcer is what starts it.
 */
class TrialExpiredActivity : FragmentActivity() {

    private lateinit var binding: ActivityTrialExpiredBinding

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TrialExpiredActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTvLandscapeIfNeeded(this)
        binding = ActivityTrialExpiredBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyEdgeToEdgeContentPadding(this, binding.root)

        // Same contact addresses as the PIN screen's contact buttons.
        binding.btnTrialWhatsapp.setOnClickListener {
            // Opens the messaging link built from this number.
            val phone = "10000000000"
            val url = "https://wa.me/$phone"
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            // startActivity throws ActivityNotFoundException if no app on the device can view the
            // link.
            startActivity(intent)
        }
        binding.btnTrialWebsite.setOnClickListener {
            val url = "https://www.vendor.example/"
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            startActivity(intent)
        }

        // Lets the remote's select key activate each button, as on the mode selector.
        TvMenuFocus.wireSelectKey(binding.btnTrialWhatsapp)
        TvMenuFocus.wireSelectKey(binding.btnTrialWebsite)
        // Focus starts on the first contact button, so a remote can act at once.
        binding.btnTrialWhatsapp.requestFocus()
    }
}
