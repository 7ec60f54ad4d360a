/*
 * Extension functions that control how an activity's window draws around the system bars and which
 * orientation it requests, branching on isTvDevice for TV versus handheld. Each extension has a
 * plain top-level twin that takes the activity as its first argument. The JvmName annotations give
 * the two distinct JVM names, since both compile to static methods with the same parameters.
 */
package com.miterix.phoenixplayer2.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.miterix.phoenixplayer2.R

/**
 * Lets content draw behind the system bars, then pads root by the bar insets on each side. When
 * isTvDevice is true, the TV overscan margin is added on every side as well. The listener reruns
 * whenever the insets change, so the padding follows changes in bar size.
 */
fun Activity.applyEdgeToEdgeContentPadding(root: View) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    // The overscan margin is read once, when the listener is installed. The bottom trim is read
    // inside the listener on every insets pass.
    val overscanMargin = if (isTvDevice(this)) {
        resources.getDimensionPixelSize(R.dimen.tv_overscan_margin)
    } else {
        0
    }
    ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Trim the bottom system inset on phones/tablets only.
        val bottomTrim = if (!isTvDevice(this)) {
            resources.getDimensionPixelSize(R.dimen.handheld_bottom_inset_trim)
        } else {
            0
        }
        // On handhelds the bottom inset is reduced by the trim and clamped at zero. With a 48px
        // bar and a 16px trim the padding is 32; with a 10px gesture bar it becomes 0 rather than
        // negative.
        val bottomInset = if (!isTvDevice(this)) {
            (bars.bottom - bottomTrim).coerceAtLeast(0)
        } else {
            bars.bottom
        }
        v.setPadding(
            bars.left + overscanMargin,
            bars.top + overscanMargin,
            bars.right + overscanMargin,
            bottomInset + overscanMargin,
        )
        // Returning the insets unconsumed lets child views still receive them.
        insets
    }
}

@JvmName("applyEdgeToEdgeContentPaddingOf")
fun applyEdgeToEdgeContentPadding(activity: Activity, root: View) = activity.applyEdgeToEdgeContentPadding(root)

/** Landscape on TV; the user's preferred rotation on phones/tablets. */
fun Activity.applyTvLandscapeIfNeeded() {
    // TV forces landscape, while handhelds follow the user's rotation setting.
    if (isTvDevice(this)) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    } else {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }
}

@JvmName("applyTvLandscapeIfNeededOf")
fun applyTvLandscapeIfNeeded(activity: Activity) = activity.applyTvLandscapeIfNeeded()

/** Lock to landscape (either side, by sensor). */
fun Activity.applyStreamingLandscape() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
}

@JvmName("applyStreamingLandscapeOf")
fun applyStreamingLandscape(activity: Activity) = activity.applyStreamingLandscape()

/**
 * Immersive fullscreen: hide status + navigation bars.
 * User swipe temporarily reveals bars (BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE).
 */
fun Activity.applyImmersivePlayback() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    // API 30 and later hide the status and navigation bars through the insets controller. If the
    // window has no controller, nothing is hidden.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        @Suppress("DEPRECATION")
        window.insetsController?.let { c ->
            c.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            c.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        // Older releases use the legacy visibility flags. The LAYOUT flags keep content laid out
        // as if the bars were gone, and IMMERSIVE_STICKY lets a swipe show the bars briefly before
        // they hide again. FLAG_FULLSCREEN also hides the status bar at the window level.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                android.view.View.SYSTEM_UI_FLAG_FULLSCREEN or
                android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        @Suppress("DEPRECATION")
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

@JvmName("applyImmersivePlaybackOf")
fun applyImmersivePlayback(activity: Activity) = activity.applyImmersivePlayback()
