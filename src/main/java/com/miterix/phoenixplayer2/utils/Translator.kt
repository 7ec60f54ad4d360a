/*
 * Translates text to French through a public translation HTTP endpoint and caches results in
 * memory, keyed by the trimmed input. Every failure returns the caller's own text, so the result
 * can always be displayed.
 */
package com.miterix.phoenixplayer2.utils

import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

object Translator {
    /**
     * Timeouts bound each request: 6s to connect, 8s between reads and 10s for the whole call. A
     * stalled request therefore gives back the original text after about ten seconds at most.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()
    /**
     * The map is concurrent because toFrench may run on several IO threads at once.
     */
    private val cache = ConcurrentHashMap<String, String>()

    suspend fun toFrench(text: String): String {
        val src = text.trim()
        // Blank input is returned as given, untrimmed, and no request is made.
        if (src.isBlank()) return text
        cache[src]?.let { return it }
        return withContext(Dispatchers.IO) {
            runCatching {
                val q = URLEncoder.encode(src, "UTF-8")
                val url = "https://translate.googleapis.com/translate_a/single?client=gtx&sl=auto&tl=fr&dt=t&q=$q"
                val req = Request.Builder()
                    .url(url)
                    .header("User-Agent", "Mozilla/5.0")
                    .build()
                // The response is a nested JSON array whose first element lists segments. Each
                // segment's first string is a translated chunk, and the chunks are joined in
                // order. If the joined text is blank it falls back to the original text, which is
                // then cached too.
                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) return@runCatching text
                    val body = resp.body?.string() ?: return@runCatching text
                    val arr = JSONArray(body)
                    val segments = arr.optJSONArray(0) ?: return@runCatching text
                    val out = buildString {
                        for (i in 0 until segments.length()) {
                            val seg = segments.optJSONArray(i) ?: continue
                            append(seg.optString(0))
                        }
                    }.ifBlank { text }
                    cache[src] = out
                    out
                }
            }.getOrDefault(text)
        }
    }
}
