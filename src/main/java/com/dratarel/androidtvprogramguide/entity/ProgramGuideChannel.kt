/*
 * Defines the channel data a program guide reads: id, display name, image URL.
 */
package com.dratarel.androidtvprogramguide.entity

import android.text.Spanned

interface ProgramGuideChannel {
    fun getChId(): String
    fun getName(): Spanned
    fun getImageUrl(): String
}
