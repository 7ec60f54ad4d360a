/*
 * Hosts the Xbox cloud gaming web page in a full-screen WebView and bridges Android input and
 * window state to it. onCreate first gates entry through the trial and verification checks, then
 * configures the WebView with a desktop browser user agent, a JavaScript bridge and an asset
 * loader, and loads the play page. Whenever the web view client reports an Xbox page URL, the
 * per-document flags are reset, the remote navigation script is installed, injector retries are
 * scheduled and the page is polled until it reports ready. Remote D-pad and Enter keys pass
 * through dispatchKeyEvent: on Xbox pages they press buttons on the page's virtual pad, and
 * elsewhere they become synthetic keyboard events. The injected script reports open dialogs back
 * through the bridge, which hides the exit button.
 */
package com.miterix.phoenixplayer2.components

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebViewAssetLoader
import com.miterix.phoenixplayer2.BuildConfig
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.cloudgaming.BetterXcloudBridge
import com.miterix.phoenixplayer2.cloudgaming.BetterXcloudInjector
import com.miterix.phoenixplayer2.cloudgaming.CloudGamingRemoteNav
import com.miterix.phoenixplayer2.cloudgaming.CloudGamingRuntimeAssetHandler
import com.miterix.phoenixplayer2.cloudgaming.CloudGamingWebViewClient
import com.miterix.phoenixplayer2.utils.FbStreamSession
import com.miterix.phoenixplayer2.utils.TrialEnforcer
import com.miterix.phoenixplayer2.utils.TrialManager
import com.miterix.phoenixplayer2.utils.TrialStatus
import com.miterix.phoenixplayer2.utils.applyImmersivePlayback
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded
import com.miterix.phoenixplayer2.utils.isHandheldDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Cloud gaming mode: xCloud loaded directly in an Android WebView.
 */
class CloudGamingActivity : FragmentActivity() {

    /**
     * Assigned in onCreate only after the entry gate passes, so lifecycle methods that can run
     * without it check isInitialized first.
     */
    private lateinit var webView: WebView
    private lateinit var loadingPanel: LinearLayout
    private lateinit var statusText: TextView
    private lateinit var exitButton: ImageButton
    private lateinit var assetLoader: WebViewAssetLoader
    /**
     * Counts readiness probes for the current document; it is reset to 0 on each Xbox page
     * callback and pollUntilInteractive gives up once it exceeds 60.
     */
    private var interactivePollCount = 0
    /**
     * Cleared on each page callback and set by installRemoteNavScript, so the script is evaluated
     * at most once per document from this side.
     */
    private var remoteNavInstalled = false
    /**
     * Wall-clock time of the last remote key event forwarded to a page outside Xbox; it starts at
     * 0, so the first key down always passes the 32 ms debounce.
     */
    private var lastRemoteKeyAtMs = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation and trial enforcement run before the verification gate, so they apply even
        // when the activity then redirects.
        applyTvLandscapeIfNeeded(this)
        TrialEnforcer.enforce(this)
        // An unverified session outside a trial build goes to PinActivity and returns before any
        // view is inflated or any lateinit field is assigned.
        if (!FbStreamSession.isVerified(this) && !TrialManager.isTrialBuild()) {
            startActivity(Intent(this, PinActivity::class.java))
            finish()
            return
        }
        // Handheld devices are held in landscape but may rotate between the two landscape
        // orientations by sensor.
        if (isHandheldDevice(applicationContext)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        setContentView(R.layout.activity_cloud_gaming)
        applyImmersivePlayback(this)
        // Keeps the display awake for as long as this window is shown, since play input may come
        // only from a controller.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        webView = findViewById(R.id.cloud_gaming_webview)
        loadingPanel = findViewById(R.id.cloud_gaming_loading)
        statusText = findViewById(R.id.tv_cloud_gaming_status)
        exitButton = findViewById(R.id.btn_cloud_exit)

        // Maps /assets/ to the app's bundled assets and /bx-runtime/ to
        // CloudGamingRuntimeAssetHandler; the loader is handed to CloudGamingWebViewClient in
        // setupWebView, so it must be built before that call.
        assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(this))
            .addPathHandler(
                "/bx-runtime/",
                CloudGamingRuntimeAssetHandler(this),
            )
            .build()

        // Runs on the IO dispatcher inside lifecycleScope, alongside setupWebView and loadXboxPlay
        // rather than before them; nothing below waits for it.
        lifecycleScope.launch(Dispatchers.IO) {
            BetterXcloudInjector.prepare(applicationContext)
        }
        setupWebView()
        exitButton.setOnClickListener { returnToModeSelector() }
        // A long press brings the faded button back to full opacity; returning true consumes the
        // long press so the click handler does not also fire.
        exitButton.setOnLongClickListener {
            exitButton.alpha = 1f
            true
        }
        // Fades the exit button once, five seconds after creation.
        scheduleExitButtonAutoHide()

        // Web history is consumed first, and the mode selector is reached only when the WebView
        // has nowhere to go back; dispatchKeyEvent has already forwarded the Back key to the page
        // by the time this runs.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    returnToModeSelector()
                }
            }
        })

        loadXboxPlay()
    }

    override fun onResume() {
        super.onResume()
        // Trial builds recheck expiry on every resume; the check runs in a coroutine, so the
        // WebView is resumed below before the result is known.
        if (TrialManager.isTrialBuild()) {
            lifecycleScope.launch {
                if (TrialManager.resolve(this@CloudGamingActivity) is TrialStatus.Expired) {
                    TrialExpiredActivity.start(this@CloudGamingActivity)
                    finish()
                }
            }
        }
        if (::webView.isInitialized) {
            webView.onResume()
            // resumeTimers and pauseTimers act on JavaScript timers for every WebView in the
            // process, not only this one.
            webView.resumeTimers()
        }
    }

    override fun onPause() {
        if (::webView.isInitialized) {
            webView.onPause()
            webView.pauseTimers()
        }
        // The WebView is paused before super.onPause so page timers and media stop while the
        // activity is still in its resumed state.
        super.onPause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive mode is reapplied on each focus gain, and focus goes back to the WebView so
        // controller and remote keys reach the page.
        if (hasFocus) {
            applyImmersivePlayback(this)
            webView.requestFocus()
        }
    }

    /**
     * Configures the page for streaming: JavaScript, storage, autoplay without a gesture, a
     * desktop user agent, cookies, the bridge, and the chrome and web view clients.
     */
    @android.annotation.SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
            allowFileAccess = true
            allowContentAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            // The same string is read back at the web view client setup and passed to
            // CloudGamingWebViewClient.
            userAgentString = buildDesktopEdgeUserAgent()
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(false)
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            safeBrowsingEnabled = false
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }
        // A hardware layer keeps the WebView on GPU composition for video playback.
        webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.isHapticFeedbackEnabled = false
        webView.requestFocus()

        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are enabled for this WebView only, on top of the process-wide accept
        // flag set just above.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        // The first callback leaves to the mode selector; the second receives an overlay-open flag
        // and hides or shows the exit button.
        val bridge = BetterXcloudBridge(
            this,
            { returnToModeSelector() },
            { open -> setExitButtonHidden(open) },
        )
        // Exposed to pages as window.AppInterface; the remote navigation script calls
        // AppInterface.setNativeOverlayActive by this name, so both must change together.
        webView.addJavascriptInterface(bridge, "AppInterface")

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At full progress the loading panel is hidden after 600 ms; pollUntilInteractive
                // can show it again while the page is still loading or patching.
                if (newProgress >= 100) {
                    webView.postDelayed({ hideLoading() }, 600)
                }
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                request ?: return
                runOnUiThread {
                    // Grants every requested resource only to https pages on an Xbox host; all
                    // other origins are denied. The decision is made on the UI thread.
                    if (isXboxOrigin(request.origin)) {
                        request.grant(request.resources)
                    } else {
                        request.deny()
                    }
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                // Page console output reaches Logcat only in debug builds.
                if (BuildConfig.DEBUG && consoleMessage != null) {
                    val msg = "[Console] ${consoleMessage.message()}"
                    when (consoleMessage.messageLevel()) {
                        ConsoleMessage.MessageLevel.ERROR -> Log.e(TAG, msg)
                        ConsoleMessage.MessageLevel.WARNING -> Log.w(TAG, msg)
                        else -> Log.d(TAG, msg)
                    }
                }
                // Returns true in every build, so console messages are treated as handled here.
                return true
            }
        }

        val userAgent = webView.settings.userAgentString
        webView.webViewClient = CloudGamingWebViewClient(
            this,
            userAgent,
            assetLoader,
            { url ->
                // A new document has no remote navigation helper yet.
                remoteNavInstalled = false
                // A plain substring test on the URL decides whether the Xbox-specific setup runs;
                // the reset of interactivePollCount gives each document a fresh budget of probes.
                if (url.contains("xbox.com")) {
                    interactivePollCount = 0
                    installRemoteNavScript()
                    BetterXcloudInjector.scheduleInjectionRetries(webView, this)
                    pollUntilInteractive()
                }
            },
            { view, url ->
                BetterXcloudInjector.injectIfNeeded(view, this, url)
            },
        )
        // Called after the web view client is set, so the injector works on a fully configured
        // WebView.
        BetterXcloudInjector.setupDocumentStart(webView, this)
    }

    private fun isXboxOrigin(origin: Uri?): Boolean {
        if (origin == null || origin.scheme != "https") return false
        val host = origin.host?.lowercase() ?: return false
        return host == "xbox.com" || host.endsWith(".xbox.com")
    }

    private fun loadXboxPlay() {
        // The loading panel is shown before the load starts, so it covers the page until
        // onProgressChanged or pollUntilInteractive hides it.
        showLoading(getString(R.string.cloud_gaming_loading))
        webView.loadUrl(XBOX_PLAY_URL)
    }

    /** Installs the D-pad focus navigation helper and the dialog overlay watcher once per document. */
    private fun installRemoteNavScript() {
        // The flag is cleared each time a page is ready. The script also guards itself with
        // window.__fbStreamRemoteKey, so a second evaluation in the same page does nothing.
        if (remoteNavInstalled) return
        // The flag is set before the asynchronous evaluation, so a second call made before the
        // script finishes returns without evaluating it again.
        remoteNavInstalled = true
        // In the script, an arrow moves focus to the visible focusable element whose center lies
        // more than 8 px in that direction with the lowest score of four times the distance along
        // the axis plus the cross-axis offset. For ArrowRight, a candidate at dx 100, dy 10 scores
        // 410 and one at dx 40, dy 120 scores 280, so the second wins.
        webView.evaluateJavascript(REMOTE_NAV_SCRIPT, null)
    }

    /** Wait until BX_EXPOSED is ready and gamepad polling patches are applied. */
    private fun pollUntilInteractive() {
        // A probe posted earlier can still fire after the activity is torn down, so it checks the
        // WebView again.
        if (!::webView.isInitialized) return
        // Probes run with interactivePollCount from 0 to 60, so 61 evaluations spaced by 200 ms
        // take at least about 12.2 seconds before the panel is hidden regardless of page state.
        if (interactivePollCount > 60) {
            hideLoading()
            return
        }
        interactivePollCount++
        webView.evaluateJavascript(
            """
            (function () {
              if (!window.BX_EXPOSED) return 'loading';
              if (window.BX_EXPOSED.disableGamepadPolling) return 'patching';
              return 'ready';
            })();
            """.trimIndent(),
        ) { raw ->
            val state = raw?.trim('"') ?: "loading"
            // evaluateJavascript returns JSON, so a string result arrives wrapped in quotes that
            // trim removes; a null result is treated as loading and polled again.
            when (state) {
                "ready" -> {
                    statusText.text = getString(R.string.cloud_gaming_loading)
                    hideLoading()
                    webView.requestFocus()
                }
                "patching" -> {
                    // patching means BX_EXPOSED exists but its disableGamepadPolling flag is still
                    // truthy.
                    showLoading(getString(R.string.cloud_gaming_preparing))
                    webView.postDelayed({ pollUntilInteractive() }, 200)
                }
                else -> {
                    showLoading(getString(R.string.cloud_gaming_loading))
                    webView.postDelayed({ pollUntilInteractive() }, 200)
                }
            }
        }
    }

    private fun scheduleExitButtonAutoHide() {
        // After 5 seconds a still-visible button fades to 25% opacity over 250 ms; a hidden button
        // is left as it is.
        exitButton.postDelayed({
            if (exitButton.visibility == android.view.View.VISIBLE) {
                exitButton.animate().alpha(0.25f).setDuration(250).start()
            }
        }, 5_000)
    }

    /** Hide the exit (X) button while an in-page dialog is open so it doesn't overlap it. */
    private fun setExitButtonHidden(hidden: Boolean) {
        // Called from the bridge, so it returns quietly if the view was never assigned.
        if (!::exitButton.isInitialized) return
        if (hidden) {
            exitButton.visibility = android.view.View.GONE
        } else {
            exitButton.visibility = android.view.View.VISIBLE
            // A reshown button comes back at 0.55 opacity, whatever its opacity was before being
            // hidden.
            exitButton.alpha = 0.55f
        }
    }

    private fun showLoading(message: String) {
        loadingPanel.visibility = android.view.View.VISIBLE
        statusText.text = message
    }

    private fun hideLoading() {
        loadingPanel.visibility = android.view.View.GONE
    }

    private fun returnToModeSelector() {
        // The activity finishes after starting the mode selector, so it is not left on the back
        // stack.
        ModeSelectorActivity.start(this)
        finish()
    }

    /**
     * Forwards Back presses to the page's backButtonDown/backButtonUp handlers when they exist.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back down and up are passed to page-defined handlers; the typeof test keeps a page
        // without them from throwing. The event then continues through normal dispatch, where the
        // back callback also runs.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                webView.evaluateJavascript(
                    "typeof backButtonDown==='function'&&backButtonDown();",
                    null,
                )
            } else if (event.action == KeyEvent.ACTION_UP) {
                webView.evaluateJavascript(
                    "typeof backButtonUp==='function'&&backButtonUp();",
                    null,
                )
            }
        }
        // A remote navigation key consumed here never reaches the WebView's own key handling.
        if (dispatchCloudMenuRemoteKey(event)) {
            return true
        }
        // Controller keys are left to normal dispatch, but focus moves to the WebView first so the
        // page receives them.
        if (isGameControllerEvent(event)) {
            webView.requestFocus()
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Translates remote D-pad/Enter keys: on xbox.com they become virtual gamepad buttons,
     * elsewhere they are synthesized as Arrow/Enter keyboard events in the page.
     */
    private fun dispatchCloudMenuRemoteKey(event: KeyEvent): Boolean {
        if (!::webView.isInitialized) return false
        val action = event.action
        // Only down and up actions are translated; anything else, such as a multiple-key action,
        // passes through.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) return false
        // Gamepad and joystick keys go to the page as controller input, not as remote navigation.
        if (isGameControllerEvent(event)) return false

        // keyCode holds the legacy DOM key code for the synthetic keyboard event, and
        // gamepadButton is the index passed to the page's virtual pad; any other key is not
        // handled here.
        val navKey = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> CloudRemoteKey(
                key = "ArrowUp",
                code = "ArrowUp",
                keyCode = 38,
                gamepadButton = 12,
            )
            KeyEvent.KEYCODE_DPAD_DOWN -> CloudRemoteKey(
                key = "ArrowDown",
                code = "ArrowDown",
                keyCode = 40,
                gamepadButton = 13,
            )
            KeyEvent.KEYCODE_DPAD_LEFT -> CloudRemoteKey(
                key = "ArrowLeft",
                code = "ArrowLeft",
                keyCode = 37,
                gamepadButton = 14,
            )
            KeyEvent.KEYCODE_DPAD_RIGHT -> CloudRemoteKey(
                key = "ArrowRight",
                code = "ArrowRight",
                keyCode = 39,
                gamepadButton = 15,
            )
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER,
            -> CloudRemoteKey(
                key = "Enter",
                code = "Enter",
                keyCode = 13,
                gamepadButton = 0,
            )
            else -> return false
        }

        // On Xbox pages the key drives the virtual pad: a first down presses the button, repeats
        // are consumed without effect, and the up releases it.
        if (webView.url?.contains("xbox.com") == true) {
            webView.requestFocus()
            val pressed = action == KeyEvent.ACTION_DOWN
            if (pressed && event.repeatCount > 0) return true
            setVirtualPadButton(navKey.gamepadButton, pressed)
            return true
        }

        // Off xbox.com, repeats are dropped, and any down arriving within 32 ms of the last
        // forwarded event is consumed without reaching the page. For example, downs at 1000, 1020
        // and 1040 ms: 1000 is sent, 1020 is dropped, and 1040 is sent because 40 ≥ 32. A dropped
        // event does not move lastRemoteKeyAtMs. An up is always sent, so a pressed key is released.
        if (event.repeatCount > 0) return true
        // The debounce compares wall-clock times, so a change of system clock can let a key
        // through early or hold it longer.
        val now = System.currentTimeMillis()
        if (action == KeyEvent.ACTION_DOWN && now - lastRemoteKeyAtMs < 32L) return true
        lastRemoteKeyAtMs = now

        webView.requestFocus()
        // The helper is installed on demand, since a page outside Xbox gets no install from the
        // page callback.
        installRemoteNavScript()
        val eventType = if (action == KeyEvent.ACTION_DOWN) "keydown" else "keyup"
        // The script dispatches the event on the focused element and the document; an arrow
        // keydown that leaves focus unchanged moves focus itself, and an Enter keyup clicks the
        // focused element.
        webView.evaluateJavascript(
            CloudGamingRemoteNav.buildKeyCall(eventType, navKey.key, navKey.code, navKey.keyCode),
            null,
        )
        return true
    }

    /**
     * Does nothing if the page has no __fbStreamVirtualPad; for example, pressing D-pad up calls
     * setButton(12,true) and releasing it calls setButton(12,false).
     */
    private fun setVirtualPadButton(buttonIndex: Int, pressed: Boolean) {
        if (!::webView.isInitialized) return
        webView.evaluateJavascript(
            "window.__fbStreamVirtualPad&&window.__fbStreamVirtualPad.setButton($buttonIndex,$pressed);",
            null,
        )
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        // Joystick or gamepad motion moves focus to the WebView so the page receives it, and the
        // event is still dispatched normally.
        if (isGamepadMotion(event)) {
            webView.requestFocus()
        }
        return super.dispatchGenericMotionEvent(event)
    }

    private fun isGameControllerEvent(event: KeyEvent): Boolean {
        // Each test needs every bit of the source constant to be present, not just an overlap, so
        // a source that carries the gamepad or joystick bits counts as a controller.
        val source = event.source
        return (source and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
            (source and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
    }

    private fun isGamepadMotion(event: MotionEvent): Boolean {
        val source = event.source
        return (source and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
            (source and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
    }

    override fun onDestroy() {
        // runCatching also absorbs the lateinit access error when onCreate redirected before
        // webView was assigned.
        runCatching {
            webView.stopLoading()
            webView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Returned to setupWebView as the WebView's user agent, so pages receive it in place of the
     * default WebView string.
     */
    private fun buildDesktopEdgeUserAgent(): String =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/142.0.7444.265 Safari/537.36 Edg/142.0.7444.265"

    /**
     * One remote key's translation: key, code and keyCode feed the synthetic keyboard event, and
     * gamepadButton feeds the virtual pad.
     */
    private data class CloudRemoteKey(
        val key: String,
        val code: String,
        val keyCode: Int,
        val gamepadButton: Int,
    )

    companion object {
        private const val TAG = "CloudGamingActivity"
        /**
         * Loaded once by loadXboxPlay; later documents take the Xbox-specific path only if their
         * URL passes the substring test.
         */
        private const val XBOX_PLAY_URL = "https://www.xbox.com/fr-FR/play"

        /** D-pad focus navigation and dialog overlay watcher, installed into the page once. */
        private const val REMOTE_NAV_SCRIPT = """
(function () {
  if (window.__fbStreamRemoteKey) return;
  var selector = 'a[href],button:not([disabled]),input:not([disabled]),select:not([disabled]),textarea:not([disabled]),[role="button"],[role="link"],[tabindex]:not([tabindex="-1"])';

  function isVisible(el) {
    if (!el || !el.getBoundingClientRect) return false;
    var rect = el.getBoundingClientRect();
    var style = window.getComputedStyle(el);
    return rect.width > 1 && rect.height > 1 &&
      style.display !== "none" &&
      style.visibility !== "hidden" &&
      style.pointerEvents !== "none";
  }

  function focusables() {
    return Array.prototype.slice.call(document.querySelectorAll(selector)).filter(isVisible);
  }

  function center(rect) {
    return { x: rect.left + rect.width / 2, y: rect.top + rect.height / 2 };
  }

  function ensureFocus() {
    var active = document.activeElement;
    if (active && active !== document.body && active !== document.documentElement && isVisible(active)) {
      return active;
    }
    var items = focusables();
    if (items.length > 0) {
      items[0].focus({ preventScroll: false });
      return items[0];
    }
    return document.body || document.documentElement;
  }

  function moveFocus(direction) {
    var items = focusables();
    if (items.length === 0) return;
    var active = document.activeElement;
    if (!active || !isVisible(active)) {
      items[0].focus({ preventScroll: false });
      return;
    }
    var origin = center(active.getBoundingClientRect());
    var best = null;
    var bestScore = Number.POSITIVE_INFINITY;
    items.forEach(function (candidate) {
      if (candidate === active) return;
      var rect = candidate.getBoundingClientRect();
      var point = center(rect);
      var dx = point.x - origin.x;
      var dy = point.y - origin.y;
      var primary;
      var secondary;
      if (direction === "ArrowRight") {
        if (dx <= 8) return;
        primary = dx; secondary = Math.abs(dy);
      } else if (direction === "ArrowLeft") {
        if (dx >= -8) return;
        primary = Math.abs(dx); secondary = Math.abs(dy);
      } else if (direction === "ArrowDown") {
        if (dy <= 8) return;
        primary = dy; secondary = Math.abs(dx);
      } else if (direction === "ArrowUp") {
        if (dy >= -8) return;
        primary = Math.abs(dy); secondary = Math.abs(dx);
      } else return;
      var score = primary * 4 + secondary;
      if (score < bestScore) { bestScore = score; best = candidate; }
    });
    if (best) {
      best.focus({ preventScroll: true });
      best.scrollIntoView({ block: "nearest", inline: "nearest" });
    }
  }

  // Hide the native exit (X) button while a Better xCloud / Xbox dialog is open, so it no
  // longer overlaps the dialog's own close button (which used to quit the whole app).
  if (!window.__fbStreamOverlayWatch) {
    window.__fbStreamOverlayWatch = true;
    var overlayState = null;
    var overlayPending = false;
    var overlayOpen = function () {
      var bxDialog = document.querySelector('.bx-navigation-dialog-overlay:not(.bx-gone)');
      if (bxDialog) return true;
      var guide = document.querySelector('#gamepass-dialog-root [role="dialog"]');
      if (guide) {
        var rect = guide.getBoundingClientRect();
        if (rect.width > 1 && rect.height > 1) return true;
      }
      return false;
    };
    var overlayReport = function () {
      overlayPending = false;
      var open = overlayOpen();
      if (open === overlayState) return;
      overlayState = open;
      try {
        if (window.AppInterface && window.AppInterface.setNativeOverlayActive) {
          window.AppInterface.setNativeOverlayActive(open);
        }
      } catch (ignored) {}
    };
    var overlaySchedule = function () {
      if (overlayPending) return;
      overlayPending = true;
      setTimeout(overlayReport, 150);
    };
    try {
      var overlayObserver = new MutationObserver(overlaySchedule);
      overlayObserver.observe(document.documentElement, {
        childList: true,
        subtree: true,
        attributes: true,
        attributeFilter: ["class", "style", "role"]
      });
      overlayReport();
    } catch (ignored) {}
  }

  window.__fbStreamRemoteKey = function (type, key, code, keyCode) {
    var target = ensureFocus();
    var evt = new KeyboardEvent(type, {
      key: key, code: code, keyCode: keyCode, which: keyCode,
      bubbles: true, cancelable: true, composed: true
    });
    try {
      Object.defineProperty(evt, "keyCode", { get: function () { return keyCode; } });
      Object.defineProperty(evt, "which", { get: function () { return keyCode; } });
    } catch (ignored) {}
    var before = document.activeElement;
    target.dispatchEvent(evt);
    document.dispatchEvent(evt);
    if (type === "keydown" && key.indexOf("Arrow") === 0 && document.activeElement === before) {
      moveFocus(key);
    }
    if (type === "keyup" && key === "Enter") {
      var active = ensureFocus();
      if (active && typeof active.click === "function") active.click();
    }
  };
})();
"""

        /**
         * Starts the activity from any Context; the caller supplies no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CloudGamingActivity::class.java))
        }
    }
}
