package com.miterix.phoenixplayer2.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Captures les crashes non gérés et les affiche à l'utilisateur au lancement suivant.
 */
object CrashReporter {

    private const val PREFS_NAME = "crash_prefs"
    private const val KEY_CRASH = "last_crash"
    private const val TAG = "CrashReporter"

    fun init(context: Context) {
        val appContext = context.applicationContext
        Thread.setDefaultUncaughtExceptionHandler { _, throwable ->
            try {
                val trace = Log.getStackTraceString(throwable)
                Log.e(TAG, "Uncaught exception →\n$trace")
                appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putString(KEY_CRASH, trace).commit() // commit() = sync immédiat
                // Relancer l'app proprement
                val intent = appContext.packageManager
                    .getLaunchIntentForPackage(appContext.packageName)
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    appContext.startActivity(intent)
                }
            } catch (e: Exception) {
                Log.e(TAG, "CrashReporter itself crashed: ${e.message}")
            } finally {
                Thread.sleep(500)
                android.os.Process.killProcess(android.os.Process.myPid())
                System.exit(1)
            }
        }
    }

    /** Affiche le dernier crash enregistré, s'il y en a un. */
    fun checkAndShowCrash(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val crash = prefs.getString(KEY_CRASH, null) ?: return
        if (crash.isBlank()) return
        prefs.edit().remove(KEY_CRASH).apply()

        // Afficher après un court délai
        Handler(Looper.getMainLooper()).postDelayed({
            val short = if (crash.length > 1000) crash.take(1000) + "…" else crash
            AlertDialog.Builder(context)
                .setTitle("⚠ Crash Détecté")
                .setMessage(short)
                .setPositiveButton("OK", null)
                .setCancelable(true)
                .show()
        }, 800)
    }
}
