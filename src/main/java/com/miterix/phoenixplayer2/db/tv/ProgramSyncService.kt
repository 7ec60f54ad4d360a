package com.miterix.phoenixplayer2.db.tv

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * JobService for EPG program synchronisation.
 *
 * The sync itself is a no-op: the job parameters are validated and the
 * request is only logged.
 */
class ProgramSyncService : JobService() {

    private val mJobScope = CoroutineScope(Dispatchers.IO)

    override fun onStartJob(params: JobParameters?): Boolean {
        // The work runs on the IO dispatcher so the main thread that calls onStartJob is not
        // blocked.
        mJobScope.launch {
            try {
                runTask(params)
            } catch (e: Exception) {
                Log.w("ProgramSyncService", "EPG sync skipped: ${e.message}")
            } finally {
                // Runs even after an error, so the job always ends. false means it is not
                // rescheduled.
                jobFinished(params, false)
            }
        }
        // true tells the system the job keeps running until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // Only the running work is cancelled: the scope stays usable for the next start.
        mJobScope.coroutineContext.cancelChildren()
        // true asks the system to reschedule the stopped job.
        return true
    }

    private suspend fun runTask(params: JobParameters?) {
        // Extras hold name, type and url in that order. If any is missing, the method returns
        // without logging.
        val input = params?.extras?.getStringArray("intent_portal_job") ?: return
        val portalName  = input.getOrNull(0) ?: return
        val portalType  = input.getOrNull(1) ?: return
        val portalUrl   = input.getOrNull(2) ?: return

        // No EPG data is fetched; the request is only logged.
        Log.d("ProgramSyncService", "EPG sync requested for $portalName — skipped (no EPG data).")
    }
}
