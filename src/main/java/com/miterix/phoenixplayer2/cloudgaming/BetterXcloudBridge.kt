package com.miterix.phoenixplayer2.cloudgaming

import android.app.Activity
import android.webkit.JavascriptInterface

/**
 * The page's window.AppInterface. WebView calls these on its own thread, so each one hands its
 * work to the UI thread.
 */
class BetterXcloudBridge(
    private val activity: Activity,
    private val onExit: () -> Unit,
    private val onOverlayActive: (Boolean) -> Unit,
) {

    /** An in-page dialog opened (true) or closed (false). */
    @JavascriptInterface
    fun setNativeOverlayActive(open: Boolean) {
        activity.runOnUiThread { onOverlayActive(open) }
    }

    /** Leaves cloud gaming. */
    @JavascriptInterface
    fun exitApp() {
        activity.runOnUiThread { onExit() }
    }
}
