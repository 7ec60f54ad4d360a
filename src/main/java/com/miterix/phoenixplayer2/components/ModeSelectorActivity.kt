/*
 * Offers the two app modes after the PIN screen. Each button first saves its mode through
 * AppModePrefs, with the remember box deciding whether the choice persists. It then hands off to
 * that mode's launcher, which finishes this screen through its callback. On TV-like devices the
 * video background is removed, every control gets the select-key wiring from TvMenuFocus, and
 * focus starts on the streaming button.
 */
package com.miterix.phoenixplayer2.components

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.miterix.phoenixplayer2.cloudgaming.BetterXcloudAppLauncher
import com.miterix.phoenixplayer2.databinding.ActivityModeSelectorBinding
import com.miterix.phoenixplayer2.utils.AppModePrefs
import com.miterix.phoenixplayer2.utils.StreamingSessionLauncher
import com.miterix.phoenixplayer2.utils.TvMenuFocus
import com.miterix.phoenixplayer2.utils.applyEdgeToEdgeContentPadding
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded
import com.miterix.phoenixplayer2.utils.isTvLikeDevice

/**
 * Streaming or cloud gaming, chosen after the PIN; the choice is remembered only when the box is
 * ticked, and PinActivity then goes straight to that mode next time.
 */
class ModeSelectorActivity : FragmentActivity() {

    private lateinit var binding: ActivityModeSelectorBinding

    companion object {
        /**
         * Only a context is needed, because this screen reads no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ModeSelectorActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTvLandscapeIfNeeded(this)
        binding = ActivityModeSelectorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyEdgeToEdgeContentPadding(this, binding.root)

        // Same background as the PIN screen: no video on TV-like devices.
        if (isTvLikeDevice(this)) {
            binding.animeBackground.visibility = View.GONE
        } else {
            binding.animeBackground.startPlayback()
        }

        binding.btnModeStreaming.setOnClickListener {
            // The mode is saved before the launch, so the choice is recorded even if the launcher
            // never calls back.
            AppModePrefs.saveMode(this, AppModePrefs.MODE_STREAMING, binding.cbRememberMode.isChecked)
            // finish runs only when the launcher invokes the callback, so this screen stays on the
            // back stack until then.
            StreamingSessionLauncher.launch(this) { finish() }
        }
        binding.btnModeCloudGaming.setOnClickListener {
            AppModePrefs.saveMode(this, AppModePrefs.MODE_CLOUD_GAMING, binding.cbRememberMode.isChecked)
            // Same order as the streaming button: save first, then hand off, with finish left to
            // the launcher's callback.
            BetterXcloudAppLauncher.handleCloudGamingRequest(this) { finish() }
        }

        TvMenuFocus.wireSelectKey(binding.btnModeStreaming)
        TvMenuFocus.wireSelectKey(binding.btnModeCloudGaming)
        TvMenuFocus.wireSelectKey(binding.cbRememberMode)
        // Gives remote users a starting point, so something is selected as soon as the screen
        // opens.
        binding.btnModeStreaming.requestFocus()
    }
}
