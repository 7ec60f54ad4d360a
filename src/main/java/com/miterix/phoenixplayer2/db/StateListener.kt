/*
 * Callbacks for reporting a portal's connection, status text, percent progress, start and finish.
 */
package com.miterix.phoenixplayer2.db

import com.miterix.phoenixplayer2.model.Portal

interface StateListener {
    suspend fun onConnect(portal: Portal)
    fun onStatus(message: String)
    fun onProgress(percent: Int)
    fun onStarted()
    fun onFinish()
}
