/*
 * Translates the text to French by delegating to Translator.toFrench.
 */
package com.miterix.phoenixplayer2.server

import com.miterix.phoenixplayer2.utils.Translator

internal suspend fun LocalIptvServerService.LocalIptvHttpServer.translateToFrench(text: String): String =
    Translator.toFrench(text)
