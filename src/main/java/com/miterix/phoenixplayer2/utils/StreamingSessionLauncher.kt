/*
 * Chooses which screen starts a streaming session, based on FbStreamSession.isVerified. The
 * activity overload looks up the connected portal off the main thread and opens that portal's
 * home, or falls back to PinActivity. The context overload never queries portals and always opens
 * PinActivity, flagged to continue streaming when the session is verified.
 */
package com.miterix.phoenixplayer2.utils

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.miterix.phoenixplayer2.components.PinActivity
import com.miterix.phoenixplayer2.premium.PremiumHomeActivity
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens the connected portal's home when the streaming session is verified,
 * otherwise the [PinActivity] screen.
 */
object StreamingSessionLauncher {

    fun launch(activity: FragmentActivity, onComplete: () -> Unit = {}) {
        // Unverified sessions go straight to the PIN screen. onComplete still runs here, so
        // callers get one callback on both paths.
        if (!FbStreamSession.isVerified(activity)) {
            activity.startActivity(Intent(activity, PinActivity::class.java))
            onComplete()
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            // The repository query runs on IO. Any exception becomes null, just like an empty
            // result, so a failing lookup falls back to the PIN screen with
            // EXTRA_CONTINUE_STREAMING instead of crashing.
            val portal = withContext(Dispatchers.IO) {
                runCatching {
                    PortalRepository(activity).getConnectedPortal().firstOrNull()
                }.getOrNull()
            }
            if (portal != null) {
                PremiumHomeActivity.start(activity, portal)
            } else {
                activity.startActivity(
                    Intent(activity, PinActivity::class.java)
                        .putExtra(PinActivity.EXTRA_CONTINUE_STREAMING, true),
                )
            }
            onComplete()
        }
    }

    fun launch(context: Context) {
        val intent = if (!FbStreamSession.isVerified(context)) {
            Intent(context, PinActivity::class.java)
        } else {
            Intent(context, PinActivity::class.java).putExtra(PinActivity.EXTRA_CONTINUE_STREAMING, true)
        }
        // NEW_TASK is required because the context may not be an Activity, and starting an
        // activity from a non-activity context needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
