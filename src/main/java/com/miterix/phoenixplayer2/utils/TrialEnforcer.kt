/*
 * Checks the trial when an activity starts. If the trial is over or cannot be checked, it opens
 * the trial-expired screen and finishes the activity; an active trial instead arms a timer that
 * does the same at its end.
 */
package com.miterix.phoenixplayer2.utils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.miterix.phoenixplayer2.components.TrialExpiredActivity
import kotlinx.coroutines.launch

/**
 * Sends the user to the trial-expired screen and closes the activity once the trial has ended.
 */
object TrialEnforcer {

    fun enforce(activity: FragmentActivity) {
        if (!TrialManager.isTrialBuild()) return
        activity.lifecycleScope.launch {
            when (val status = TrialManager.resolve(activity)) {
                is TrialStatus.Active -> scheduleExpiry(activity, status.remainingMs)
                // An Error fails closed: a failed lookup ends the session just like an expired
                // trial.
                TrialStatus.Expired, is TrialStatus.Error -> {
                    TrialExpiredActivity.start(activity)
                    activity.finish()
                }
                TrialStatus.NotTrialBuild -> Unit
            }
        }
    }

    private fun scheduleExpiry(activity: FragmentActivity, remainingMs: Long) {
        if (remainingMs <= 0L) {
            TrialExpiredActivity.start(activity)
            activity.finish()
            return
        }
        activity.window.decorView.postDelayed({
            // The guard skips a delayed callback that fires after the activity has already closed.
            if (!activity.isFinishing && !activity.isDestroyed) {
                TrialExpiredActivity.start(activity)
                activity.finish()
            }
        }, remainingMs)
    }
}
