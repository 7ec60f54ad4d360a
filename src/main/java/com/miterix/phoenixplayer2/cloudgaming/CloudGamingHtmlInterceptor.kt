package com.miterix.phoenixplayer2.cloudgaming

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches top-level HTML documents itself and hands them to the WebView with Better xCloud injected.
 * Only main-frame GET requests that accept HTML and that BetterXcloudInjector wants are intercepted;
 * any failure falls back to the WebView's own loading.
 */
internal object CloudGamingHtmlInterceptor {

    private const val TAG = "BxHtmlInterceptor"

    /**
     * Bounded timeouts: this runs in the WebView's shouldInterceptRequest callback, so the WebView waits on the fetch.
     * Redirects are not followed: a redirect is not a success, so the WebView loads it itself, under the new URL.
     */
    private val httpClient = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    fun intercept(
        context: Context,
        request: WebResourceRequest,
        userAgent: String
    ): WebResourceResponse? {
        if (!shouldInterceptHtml(request)) return null

        val url = request.url.toString()
        return runCatching {
            fetchAndInject(context = context, url = url, userAgent = userAgent, requestHeaders = request.requestHeaders)
        }.onFailure { error ->
            Log.e(TAG, "HTML intercept failed for $url", error)
        }.getOrNull()
    }

    private fun shouldInterceptHtml(request: WebResourceRequest): Boolean {
        if (!request.isForMainFrame || request.method != "GET") return false
        val acceptHeader = request.requestHeaders["Accept"].orEmpty()
        if (acceptHeader.isNotEmpty() && !acceptHeader.contains("text/html", ignoreCase = true) && !acceptHeader.contains("*/*")) {
            return false
        }
        return BetterXcloudInjector.shouldInject(request.url.toString())
    }

    private fun fetchAndInject(
        context: Context,
        url: String,
        userAgent: String,
        requestHeaders: Map<String, String>
    ): WebResourceResponse? {
        val requestBuilder = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8")
            .header("Accept-Language", requestHeaders["Accept-Language"] ?: "fr-FR,fr;q=0.9,en;q=0.8")

        // Forward the WebView's cookies for this URL to the upstream request.
        val cookie = CookieManager.getInstance().getCookie(url)?.takeIf { it.isNotBlank() }
        if (cookie != null) requestBuilder.header("Cookie", cookie)

        for ((key, value) in requestHeaders) {
            when (key.lowercase()) {
                "cookie", "host", "content-length", "user-agent", "if-none-match", "if-modified-since" -> Unit
                else -> requestBuilder.header(key, value)
            }
        }

        val response = httpClient.newCall(requestBuilder.build()).execute()
        if (!response.isSuccessful) {
            Log.w(TAG, "Upstream HTML status ${response.code} for $url")
            response.close()
            return null
        }

        val contentType = response.header("Content-Type").orEmpty()
        if (!contentType.contains("text/html", ignoreCase = true)) {
            response.close()
            return null
        }

        val body = response.body ?: return null
        val bytes = body.bytes()
        response.close()
        // The page's cookies go to the WebView's store; the other headers travel with the page,
        // less those that describe the upstream body (replaced here) or would block the injected script.
        response.headers("Set-Cookie").forEach { CookieManager.getInstance().setCookie(url, it) }
        val headers = response.headers.names()
            .filter { it.lowercase() !in setOf("set-cookie", "content-type", "content-length", "content-encoding", "transfer-encoding", "content-security-policy") }
            .associateWith { response.headers(it).joinToString(", ") }

        val charset = extractCharset(contentType) ?: Charsets.UTF_8
        val html = String(bytes, charset)
        val injectedHtml = BetterXcloudInjector.injectIntoHtml(context, html)
        Log.i(TAG, "Injected Better xCloud into HTML ($url, ${injectedHtml.length} chars)")

        return WebResourceResponse(
            "text/html",
            charset.name(),
            response.code,
            response.message.ifBlank { "OK" },
            headers,
            ByteArrayInputStream(injectedHtml.toByteArray(charset))
        )
    }

    private fun extractCharset(contentType: String): Charset? {
        val needle = "charset="
        val idx = contentType.indexOf(needle, ignoreCase = true)
        if (idx < 0) return null
        val name = contentType.substring(idx + needle.length).trim().trim('"', ';', ' ')
        return runCatching { Charset.forName(name) }.getOrNull()
    }
}
