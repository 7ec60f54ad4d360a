/*
 * Serves the Better xCloud runtime script from in-memory bytes for matching asset-loader paths.
 */
package com.miterix.phoenixplayer2.cloudgaming

import android.content.Context
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import java.io.ByteArrayInputStream

/**
 * Serves the bundled Better xCloud runtime (better-xcloud-runtime.js) through the WebView asset loader.
 */
internal class CloudGamingRuntimeAssetHandler(
    private val context: Context
) : WebViewAssetLoader.PathHandler {

    override fun handle(path: String): WebResourceResponse? {
        // Any path ending in this file name matches; returning null gives no response for other
        // paths.
        if (!path.endsWith("better-xcloud-runtime.js")) return null
        val bytes = BetterXcloudInjector.getRuntimeBytes(context)
        // Empty bytes count as no runtime, so nothing is served.
        if (bytes.isEmpty()) return null

        return WebResourceResponse(
            "application/javascript",
            "utf-8",
            200,
            "OK",
            mapOf(
                "Cache-Control" to "max-age=31536000, immutable",
                "Access-Control-Allow-Origin" to "*"
            ),
            ByteArrayInputStream(bytes)
        )
    }
}
