/*
 * Routes a WebView's requests and page events for the cloud gaming page. Each request goes first
 * to the asset loader, then to the HTML interceptor. Page completion calls `onPageReady` and then
 * `onInject`, while history updates on xbox.com URLs call only `onPageReady`. Non-web links open
 * an outside activity when one can handle them.
 */
package com.miterix.phoenixplayer2.cloudgaming

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader

internal class CloudGamingWebViewClient(
    private val context: Context,
    private val userAgent: String,
    private val assetLoader: WebViewAssetLoader,
    private val onPageReady: (String) -> Unit,
    private val onInject: (WebView, String?) -> Unit
) : WebViewClient() {

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Asset-loader URLs are answered here and never reach the HTML fetch.
        assetLoader.shouldInterceptRequest(request.url)?.let { return it }
        return CloudGamingHtmlInterceptor.intercept(
            context = context,
            request = request,
            userAgent = userAgent
        )
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d(TAG, "onPageStarted: $url")
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        Log.d(TAG, "onPageFinished: $url")
        // `onPageReady` runs before `onInject`, and both get the URL, with null turned into an
        // empty string for `onPageReady`.
        onPageReady(url.orEmpty())
        onInject(view, url)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        // Here only `onPageReady` runs, so no script is injected, and only for URLs containing
        // "xbox.com".
        if (!url.isNullOrBlank() && url.contains("xbox.com")) {
            onPageReady(url)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url?.toString().orEmpty()
        val isWeb = url.startsWith("http://") || url.startsWith("https://")
        // Returning false lets the WebView load http and https URLs itself.
        if (isWeb) return false

        return try {
            // A page may only open what a browser could: no explicit component or selector.
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                component = null
                selector = null
            }
            // When no activity can handle the intent, false leaves the URL to the WebView.
            if (intent.resolveActivity(view.context.packageManager) != null) {
                view.context.startActivity(intent)
                true
            } else {
                false
            }
        } catch (_: Exception) {
            // A URI that can't be parsed, or a failed launch, also leaves the URL to the WebView.
            false
        }
    }

    companion object {
        private const val TAG = "CloudGamingWebViewClient"
    }
}
