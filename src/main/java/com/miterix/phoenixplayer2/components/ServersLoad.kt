/*
 * Suspending wrapper that hands server loading to the activity's loadServersFromCloud.
 */
package com.miterix.phoenixplayer2.components

internal class ServersLoad(
    private val activity: PinActivity,
    private val showAll: Boolean
) : suspend () -> List<PinActivity.ServerDoc> {
    /**
     * showAll is passed through unchanged, and its effect is decided inside loadServersFromCloud.
     */
    override suspend fun invoke(): List<PinActivity.ServerDoc> = activity.loadServersFromCloud(showAll)
}
