/*
 * Returns fixed device identifiers; no method reads the context it receives.
 */
package com.miterix.phoenixplayer2.api

import android.content.Context

object DeviceManager {
    fun getMacAddress(): String = "00:1A:2B:3C:4D:5E"

    fun getSerialNumber(context: Context?): String = "UNKNOWN"

    fun getUsbStorage(context: Context): String? = null
}
