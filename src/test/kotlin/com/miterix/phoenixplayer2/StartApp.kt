package com.miterix.phoenixplayer2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app the way Android does, under Robolectric: starts the activity of the manifest's
 * MAIN/LAUNCHER intent, lets the main thread and the background work settle, starts each activity
 * the app asks for in turn, and tells what the screen shows. Used by the README's start command
 * (StartAppRun) and by the tests.
 */
class StartApp {
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** Intents the app started for other apps (browser, WhatsApp…). */
    val externalIntents = mutableListOf<Intent>()

    /** The activity in front: the last one started that is not finishing. */
    val current: Activity get() = controllers.map { it.get() }.let { all -> all.lastOrNull { !it.isFinishing } ?: all.last() }

    fun launch(): StartApp = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun start(intent: Intent): StartApp {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        controllers.lastOrNull { !it.get().isFinishing }?.let { close(it, destroy = false) }
        // As on Android, an activity that finishes in onCreate is neither started nor shown.
        controllers += Robolectric.buildActivity(type, intent).create().apply {
            if (!get().isFinishing) start().postCreate(null).resume().visible().topActivityResumed(true)
        }
        return settle()
    }

    /** Runs what is due on the main thread until nothing moves, the screen included. */
    fun settle(): StartApp {
        var last = ""
        var calm = 0
        val until = System.currentTimeMillis() + 30_000
        while (calm < 6 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(15)
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                if (next.component?.packageName == app.packageName) start(next) else externalIntents += next
            }
            val now = describe()
            calm = if (next == null && now == last && !backgroundBusy()) calm + 1 else 0
            last = now
        }
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { close(it, destroy = true) }
        return this
    }

    private fun close(controller: ActivityController<out Activity>, destroy: Boolean) {
        val state = (controller.get() as LifecycleOwner).lifecycle.currentState
        if (state == Lifecycle.State.RESUMED) controller.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
        if (destroy) controller.destroy()
    }

    private fun backgroundBusy() = Thread.getAllStackTraces().keys.any {
        (it.name.startsWith("DefaultDispatcher-worker") || it.name.startsWith("arch_disk_io")) &&
            it.state == Thread.State.RUNNABLE
    }

    fun <T : View> view(id: Int): T = current.findViewById(id)

    fun click(id: Int): StartApp = click(view<View>(id))

    fun click(v: View): StartApp {
        v.performClick()
        return settle()
    }

    /** The texts shown, top to bottom: buttons in [ ], an empty field as its hint in ( ). */
    fun texts(root: View = current.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is EditText -> listOf(root.text.toString().ifEmpty { "(${root.hint ?: ""})" })
        root is TextView && root.isClickable -> listOf("[${root.text}]" + if (root.isEnabled) "" else " (disabled)")
        root is TextView -> listOfNotNull(root.text?.toString()?.takeIf { it.isNotBlank() })
        root is WebView -> listOf("WebView ${shadowOf(root).lastLoadedUrl}")
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun focusName(): String = current.window.decorView.findFocus()?.let { v ->
        if (v.id != View.NO_ID) v.resources.getResourceEntryName(v.id) else v.javaClass.simpleName
    } ?: "none"

    private fun Dialog.ownerActivity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        return c as? Activity
    }

    fun describe(): String = buildString {
        appendLine("Screen: ${current.javaClass.simpleName}")
        texts().forEach { appendLine("  $it") }
        // A dialog shows only while the activity it belongs to is in front.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && it.ownerActivity() == current }?.let {
            appendLine("Dialog: ${shadowOf(it).title} — ${shadowOf(it).message}")
        }
        ShadowToast.getTextOfLatestToast()?.let { appendLine("Toast: $it") }
        append("Focus: ${focusName()}")
    }
}

/** The README's start command: `mvn -q test -Dtest=StartAppRun`. */
@RunWith(RobolectricTestRunner::class)
class StartAppRun {
    @Test
    fun start() = println(StartApp().launch().describe())
}
