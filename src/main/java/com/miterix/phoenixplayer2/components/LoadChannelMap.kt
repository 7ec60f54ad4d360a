package com.miterix.phoenixplayer2.components

import android.util.Log
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.db.StateListener
import com.miterix.phoenixplayer2.db.tv.TvRepository
import com.miterix.phoenixplayer2.model.Channel
import com.miterix.phoenixplayer2.model.Portal

private const val TAG = "ZapActivity"

/**
 * Load the channel map from the DB. If the cache is not to be used or the DB is
 * empty, download the playlist from the portal then re-read the DB.
 * Falls back to the DB content if the download fails.
 */
internal suspend fun loadChannelMap(
    activity: ZapActivity,
    portalName: String,
    isCached: Boolean,
    cm: ConnectManager,
): Map<String, List<Channel>> {
    val repo = TvRepository(activity, portalName = portalName)
    repo.load()
    val channels = repo.getChannelsMap()
    // The cache is used only when allowed and non-empty; an empty DB always forces a download.
    if (isCached && channels.isNotEmpty()) {
        Log.d(TAG, "loadData: from cache — ${channels.values.sumOf { it.size }} channels")
        return channels
    }

    Log.d(TAG, "loadData: downloading playlist from portal…")
    // View.post runs these label and progress updates on the UI thread.
    activity.binding.root.post { activity.binding.tvNowPlayingLabel.text = "Téléchargement de la playlist..." }
    try {
        val portal = activity.portal
        cm.insert(activity, portal, object : StateListener {
            override fun onStarted() {}
            override fun onStatus(message: String) {
                activity.binding.root.post { activity.binding.tvNowPlayingLabel.text = message }
            }

            override fun onProgress(percent: Int) {
                activity.binding.root.post {
                    activity.binding.progressLoading.setProgress(percent)
                    activity.binding.tvProgressPercent.text = "$percent%"
                }
            }

            override suspend fun onConnect(portal: Portal) {}
            override fun onFinish() {}
        })
        // A new repository re-reads the DB, so the downloaded playlist is returned instead of the
        // first snapshot.
        val reloadedRepo = TvRepository(activity, portalName = portalName)
        reloadedRepo.load()
        return reloadedRepo.getChannelsMap()
    } catch (e: Exception) {
        Log.e(TAG, "playlist download failed", e)
    }
    // On download failure the first DB read is returned, possibly empty.
    return channels
}
