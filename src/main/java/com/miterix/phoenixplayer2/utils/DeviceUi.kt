package com.miterix.phoenixplayer2.utils

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

fun Context.isTvDevice(): Boolean =
    packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

@JvmName("isTvDeviceOf")
fun isTvDevice(context: Context): Boolean = context.isTvDevice()

fun Context.isHandheldDevice(): Boolean = !isTvDevice()

@JvmName("isHandheldDeviceOf")
fun isHandheldDevice(context: Context): Boolean = context.isHandheldDevice()

fun Context.isTvLikeDevice(): Boolean {
    val uiMode = (getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType
        ?: Configuration.UI_MODE_TYPE_UNDEFINED
    return isTvDevice() || uiMode == Configuration.UI_MODE_TYPE_TELEVISION
}

@JvmName("isTvLikeDeviceOf")
fun isTvLikeDevice(context: Context): Boolean = context.isTvLikeDevice()
