/*
 * Runs a foreground Android service that keeps one NanoHTTPD server for a chosen portal, serving a
 * browser page, catalogue JSON, an image proxy and relays for VOD and live streams. onStartCommand
 * reads the Portal extra, goes to the foreground, stops any running server and starts a new
 * LocalIptvHttpServer. The companion keeps that server in a shared volatile field, so start, stop,
 * isRunning and localUrl all see the same instance. Requests enter through serve, which dispatches
 * by path. Stream paths resolve a playable upstream link through ConnectManager and relay it with
 * OkHttp, VOD honouring Range headers and live reconnecting through LiveTsRelayInputStream. The
 * companion's port and hostname are read when a server is built, so changes apply from the next
 * start.
 */
package com.miterix.phoenixplayer2.server

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.db.tv.ChannelDatabase
import com.miterix.phoenixplayer2.db.tv.toChannel
import com.miterix.phoenixplayer2.model.Channel
import com.miterix.phoenixplayer2.model.Portal
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Serveur web local : le catalogue du portail pour un navigateur du réseau (Edge sur Xbox).
 * A foreground service holding a [LocalIptvHttpServer] on [port] of every interface, or of
 * [hostname] when one is set.
 */
class LocalIptvServerService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * A start without a Portal extra is dropped at once. Every path returns START_NOT_STICKY, so
     * the system never restarts the service with a null intent after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val portal = (if (Build.VERSION.SDK_INT >= 33) {
            intent?.getSerializableExtra(EXTRA_PORTAL, Portal::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getSerializableExtra(EXTRA_PORTAL) as? Portal
        }) ?: run {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // ContextCompat.startForegroundService in start needs this call soon after each start. It
        // therefore comes before any server work and also runs when binding fails. From API 29 the
        // three-argument form declares the media-playback type.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NOTIFICATION_ID, notification())
        }
        // A new start (another portal) replaces the running server.
        stopServer()
        try {
            // The second argument false makes NanoHTTPD's listening thread a non-daemon thread. A
            // port already in use surfaces here as IOException, and the service then stops itself.
            server = LocalIptvHttpServer(applicationContext, portal, hostname, port)
                .also { it.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }
        } catch (e: IOException) {
            Log.e(TAG, "server start failed on port $port", e)
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopServer()
        super.onDestroy()
    }

    private fun notification(): android.app.Notification {
        // From API 26 a notification needs a channel. Creating the same channel id again on each
        // start keeps one channel rather than adding another.
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.local_server_title), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // The text is built before the new server is started. localUrl therefore reports the port
        // of the server still running at that moment, or [port] when none is running.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.local_server_title))
            .setContentText(getString(R.string.local_server_notification, localUrl(this)))
            .setOngoing(true)
            .build()
    }

    /**
     * Answers the page, the catalogue JSON of [LocalIptvWebCatalog], /proxy-image and the VOD and
     * live relays. Each request runs on its own thread, so the catalogue's blocking calls are fine.
     */
    class LocalIptvHttpServer(
        context: Context,
        private val portal: Portal,
        hostname: String?,
        port: Int,
    ) : NanoHTTPD(hostname, port) {

        /**
         * An upstream URL together with the HTTP headers the portal wants sent with it.
         */
        class PlaybackTarget(val url: String, val headers: Map<String, String>)

        private val appContext = context.applicationContext
        private val catalog = LocalIptvWebCatalog(appContext, portal) { loadCatalogChannels() }
        private val connect = ConnectManager(portal)
        /**
         * OkHttp's own redirect following is off, so every redirect goes through
         * RedirectFollowingInterceptor. Connecting is limited to 15 s and each read to 30 s.
         */
        private val http = OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(RedirectFollowingInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        /**
         * Cache of the imported channels. An empty list means not loaded yet, so a portal with no
         * stored rows is queried again on every call.
         */
        @Volatile private var channels: List<Channel> = emptyList()

        /** The portal's imported channels, stored under its title, URL or server URL. */
        suspend fun loadChannels(): List<Channel> {
            // The names are trimmed, blanks and duplicates are dropped, and they are tried in the
            // order title, URL, server URL. The first name with stored rows wins. Example: a title
            // "Salon" with no rows and a URL with 12 rows gives those 12 channels.
            if (channels.isEmpty()) {
                val dao = ChannelDatabase.getDatabase(appContext).channelDao()
                channels = listOf(portal.title, portal.url, portal.serverUrl)
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
                    .distinct()
                    .firstNotNullOfOrNull { name -> dao.getByPortal(name).takeIf { it.isNotEmpty() } }
                    .orEmpty()
                    .map { it.toChannel() }
            }
            return channels
        }

        override fun serve(session: IHTTPSession): Response = try {
            val uri = session.uri
            // Only the first value of a query parameter is used, and a missing one reads as an
            // empty string.
            fun param(name: String) = session.parameters[name]?.firstOrNull().orEmpty()
            // The catalogue pages from 0 and fails on a negative page.
            val page = param("page").toIntOrNull()?.coerceAtLeast(0) ?: 0
            // Exact paths are matched first, then the two stream prefixes, and anything else is
            // 404. The VOD and series item lists and the translation call suspend functions under
            // runBlocking, which blocks only this request's thread.
            when {
                uri == "/" || uri == "/index.html" -> page()
                uri == "/api/live/categories" -> json(catalog.liveCategories())
                uri == "/api/live/channels" -> json(catalog.channelsFiltered(param("category"), param("q")))
                uri == "/api/vod/categories" -> json(catalog.vodCategories())
                uri == "/api/series/categories" -> json(catalog.seriesCategories())
                uri == "/api/vod/items" -> json(runBlocking { catalog.loadVodItems(param("category"), param("q"), page) })
                uri == "/api/series/items" -> json(runBlocking { catalog.loadSeriesItems(param("category"), param("q"), page) })
                uri == "/api/series/detail" -> json(catalog.seriesDetail(param("id")))
                // A null resolve result gives 404 rather than an empty JSON object.
                uri == "/api/vod/resolve" -> catalog.vodResolve(param("token"))?.let(::json) ?: status(Response.Status.NOT_FOUND)
                uri == "/api/translate" -> json(JSONObject().put("text", runBlocking { translateToFrench(param("text")) }))
                uri == "/proxy-image" -> proxyImage(param("url"))
                // Only VOD gets the browser's Range header. NanoHTTPD stores header names in lower
                // case, hence "range".
                uri.startsWith("/stream/vod/") -> streamVod(uri.removePrefix("/stream/vod/"), session.headers["range"])
                uri.startsWith("/stream/live/") -> streamLive(uri.removePrefix("/stream/live/"))
                else -> status(Response.Status.NOT_FOUND)
            }
        } catch (e: Exception) {
            // Any exception from a handler becomes a plain-text 500 carrying the exception's
            // message.
            Log.e(TAG, "${session.uri} failed", e)
            newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.message ?: "error")
        }

        private fun page(): Response {
            // The page is read from the assets on every request and is never held between
            // requests.
            val html = appContext.assets.open("local_server/index.html").use { it.readBytes() }
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", ByteArrayInputStream(html), html.size.toLong())
        }

        private fun json(body: JSONObject): Response =
            newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body.toString())

        private fun status(status: Response.Status): Response =
            newFixedLengthResponse(status, MIME_PLAINTEXT, status.description)

        /**
         * The target's headers replace any on the builder. Range is added only when the browser
         * sent one.
         */
        private fun upstreamRequest(target: PlaybackTarget, range: String?): Request =
            Request.Builder().url(target.url).headers(target.headers.toHeaders())
                .apply { if (range != null) header("Range", range) }
                .build()

        private fun proxyImage(url: String): Response {
            // Only URLs that OkHttp parses as http or https are fetched; anything else is 400. The
            // portal's playback headers are sent along, and any non-2xx upstream answer is
            // reported as 404.
            if (url.toHttpUrlOrNull() == null) return status(Response.Status.BAD_REQUEST)
            val request = upstreamRequest(PlaybackTarget(url, connect.playbackHttpHeaders(url)), null)
            http.newCall(request).execute().use { upstream ->
                if (!upstream.isSuccessful) return status(Response.Status.NOT_FOUND)
                // The whole image is buffered so the response can have a fixed length. A missing
                // body gives an empty 200.
                val bytes = upstream.body?.bytes() ?: ByteArray(0)
                // Without an upstream type the response falls back to image/jpeg. Browsers may
                // cache the image for 86400 seconds, one day.
                return newFixedLengthResponse(
                    Response.Status.OK, upstream.header("Content-Type") ?: "image/jpeg",
                    ByteArrayInputStream(bytes), bytes.size.toLong()
                ).apply { addHeader("Cache-Control", "max-age=86400") }
            }
        }

        /** A playable link for a movie or an episode, kept on the session for its next Range requests. */
        suspend fun resolveVodPlayback(session: LocalIptvWebCatalog.VodPlaySession): PlaybackTarget {
            val cm = catalog.freshConnect()
            // An episode cmd "<season cmd>||<number>" is asked for with each episode key in turn.
            val cmd = session.cmd.substringBefore("||").trim()
            var url: String? = null
            // The episode keys are tried in order, with null last, which asks for a plain movie
            // link. A key whose call throws, returns null or yields an unplayable URL is skipped.
            // Example: keys ["a", "b"] try createSeriesLink with a, then with b, then
            // createVodLink.
            for (key in session.seriesKeys + listOf<String?>(null)) {
                val link = runCatching { if (key == null) cm.createVodLink(cmd) else cm.createSeriesLink(cmd, key) }.getOrNull()
                url = link?.let { cm.replaceLocalhostUrl(ConnectManager.sanitizeStreamUrl(it)) }
                    ?.takeIf { ConnectManager.isPlayableUrl(it, cm.portalEndpoint) } ?: continue
                break
            }
            // When every attempt fails, the caller gets an IOException. Otherwise the URL and its
            // headers are stored on the session before being returned.
            if (url == null) throw IOException("No playable link for ${session.title}")
            val headers = cm.playbackHttpHeaders(url)
            session.resolvedUrl = url
            session.resolvedHeaders = headers
            return PlaybackTarget(url, headers)
        }

        private fun streamVod(token: String, range: String?): Response {
            // An unknown token is answered with 404 before any upstream call is made.
            val session = catalog.vodSession(token) ?: return status(Response.Status.NOT_FOUND)
            val vodTargetCache = Ref.ObjectRef<PlaybackTarget?>()
            // vodTarget gives the URL and headers remembered for this token, if any.
            vodTargetCache.element = catalog.vodTarget(token)?.let { (url, headers) -> PlaybackTarget(url, headers) }
            var upstream: okhttp3.Response? = null
            // The link kept from an earlier request goes first; when it no longer plays, one fresh link is asked for.
            for (attempt in 0 until 2) {
                // A failed or null target ends the loop with no upstream, which later becomes a
                // 503.
                val target = runCatching { runBlocking { streamVodRelayTarget(vodTargetCache, session) } }.getOrNull() ?: break
                val response = runCatching { http.newCall(upstreamRequest(target, range)).execute() }.getOrNull()
                // An upstream 416 is passed on rather than retried, since a new link would not
                // make the range satisfiable.
                if (response?.code == 416) {
                    response.close()
                    return status(Response.Status.RANGE_NOT_SATISFIABLE)
                }
                if (response?.isSuccessful == true) {
                    upstream = response
                    break
                }
                // Any other failure closes the response and drops the link remembered for the
                // token before the second try.
                response?.close()
                catalog.clearVodTarget(token)
            }
            upstream ?: return status(Response.Status.SERVICE_UNAVAILABLE)
            val body = upstream.body!!
            val type = upstream.header("Content-Type") ?: "video/mp4"
            // A 206 is relayed as it is. The total after the slash of Content-Range, for example
            // 1000 in "bytes 0-499/1000", is kept on the session. A "*" total does not parse and
            // is left unset.
            if (upstream.code == 206) {
                val contentRange = upstream.header("Content-Range").orEmpty()
                contentRange.substringAfter('/').toLongOrNull()?.let { session.contentLengthBytes = it }
                return newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, type, body.byteStream(), body.contentLength())
                    .apply { addHeader("Content-Range", contentRange); addHeader("Accept-Ranges", "bytes") }
            }
            // For a plain 200, a known length (above 0) becomes the session's total.
            val total = body.contentLength()
            if (total > 0) session.contentLengthBytes = total
            // With no Range, or with an unknown length, the body goes out whole, chunked when its
            // length is unknown.
            if (range == null || total <= 0) {
                val whole = if (total > 0) newFixedLengthResponse(Response.Status.OK, type, body.byteStream(), total)
                else newChunkedResponse(Response.Status.OK, type, body.byteStream())
                return whole.apply { addHeader("Accept-Ranges", "bytes") }
            }
            // The upstream ignored the range and sends the whole file: the part asked for is cut here.
            val bytes = byteRange(range, total) ?: run {
                upstream.close()
                return status(Response.Status.RANGE_NOT_SATISFIABLE).apply { addHeader("Content-Range", "bytes */$total") }
            }
            // Skipping on the body's source drops the bytes before the range, and the fixed length
            // stops the response after bytes.last. Example: "bytes=100-199" of 1000 skips 100
            // bytes, sends 100 bytes and reports Content-Range bytes 100-199/1000.
            body.source().skip(bytes.first)
            return newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, type, body.byteStream(), bytes.last - bytes.first + 1)
                .apply { addHeader("Content-Range", "bytes ${bytes.first}-${bytes.last}/$total"); addHeader("Accept-Ranges", "bytes") }
        }

        /** The first range of a "bytes=" header within [total] bytes; null when none of them is asked for. */
        private fun byteRange(header: String, total: Long): LongRange? {
            // Only the first range of a list is used, so "bytes=0-99,200-299" reads as 0-99. An
            // end past the file is cut to total - 1.
            val spec = header.substringAfter("bytes=", "").substringBefore(',').trim()
            val start = spec.substringBefore('-').trim().toLongOrNull()
            val end = spec.substringAfter('-', "").trim().toLongOrNull()
            // Examples for total 1000: "bytes=100-" gives 100..999, "bytes=-200" gives 800..999
            // and "bytes=-5000" gives 0..999. "bytes=1200-" gives the empty 1200..999 and so null,
            // as does "bytes=500-400".
            val range = when {
                start != null -> start..minOf(end ?: (total - 1), total - 1)
                // "bytes=-N" asks for the last N bytes.
                end != null && end > 0 -> (total - end).coerceAtLeast(0)..(total - 1)
                else -> return null
            }
            return range.takeIf { !it.isEmpty() }
        }

        private suspend fun resolveLive(channel: Channel): PlaybackTarget {
            val cm = catalog.freshConnect()
            val cmd = channel.videoUrl.orEmpty()
            val direct = ConnectManager.sanitizeStreamUrl(cmd)
            // A channel cmd that is already playable once sanitised is used directly. Otherwise
            // the portal is asked through createLink, and a missing or unplayable link throws
            // IOException.
            val url = if (ConnectManager.isPlayableUrl(direct, cm.portalEndpoint)) direct else {
                cm.createLink(cmd)?.let { cm.replaceLocalhostUrl(ConnectManager.sanitizeStreamUrl(it)) }
                    ?.takeIf { ConnectManager.isPlayableUrl(it, cm.portalEndpoint) }
                    ?: throw IOException("No stream for ${channel.displayName}")
            }
            return PlaybackTarget(url, cm.playbackHttpHeaders(url))
        }

        private fun streamLive(channelId: String): Response {
            // Channels are matched by their id as a string against the cached loadChannels list.
            val channel = runBlocking { loadChannels() }.firstOrNull { it.id?.toString() == channelId }
                ?: return status(Response.Status.NOT_FOUND)
            val first = try {
                runBlocking { streamRelayTarget(resolveLive(channel)) }
            } catch (e: Exception) {
                Log.w(TAG, "live ${channel.displayName}: ${e.message}")
                return status(Response.Status.SERVICE_UNAVAILABLE)
            }
            // The first target is resolved before answering, so a channel that cannot be opened
            // gets 503 rather than an empty stream. The response is chunked because a live stream
            // has no length.
            return newChunkedResponse(Response.Status.OK, "video/mp2t", LiveTsRelayInputStream(channel, first))
        }

        /**
         * The live MPEG-TS relay: reads the upstream stream and, when it ends or breaks, goes on
         * with a new link, up to [MAX_RELAY_RECONNECTS] failures in a row.
         */
        inner class LiveTsRelayInputStream(
            private val channel: Channel,
            private var next: PlaybackTarget?,
        ) : InputStream() {
            /**
             * open sets upstream and input together, and closeUpstream clears them together. A
             * non-null input means a stream is open.
             */
            private var upstream: okhttp3.Response? = null
            private var input: InputStream? = null
            @Volatile private var closed = false

            /** The link the response was opened with first, then a new one for each reconnection. */
            suspend fun resolveNext(): PlaybackTarget = next?.also { next = null } ?: resolveLive(channel)

            override fun read(): Int {
                val one = ByteArray(1)
                // The single-byte read goes through the array read. The byte is masked to 0..255,
                // so -1 only ever means the end.
                return if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xFF
            }

            override fun read(b: ByteArray, off: Int, len: Int): Int {
                // Each call allows MAX_RELAY_RECONNECTS + 1 tries, which is 4 with the value 3. A
                // read error, an end of stream and a zero-byte read each count as a failure and
                // close the upstream, and the next pass opens a new one. The count starts over on
                // every call. After close, the loop stops and -1 ends the stream.
                if (len == 0) return 0
                var failures = 0
                while (!closed && failures <= MAX_RELAY_RECONNECTS) {
                    val n = try {
                        (input ?: open()).read(b, off, len)
                    } catch (e: Exception) {
                        Log.w(TAG, "live relay ${channel.displayName}: ${e.message}")
                        -1
                    }
                    if (n > 0) return n
                    closeUpstream()
                    failures++
                }
                return -1
            }

            private fun open(): InputStream {
                val target = runBlocking { connectUpstreamTarget() }
                val response = http.newCall(upstreamRequest(target, null)).execute()
                // A non-2xx response is closed and thrown, and read counts it as one failure.
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("HTTP ${response.code}")
                }
                // The response is kept so closeUpstream can release its connection.
                upstream = response
                return response.body!!.byteStream().also { input = it }
            }

            private fun closeUpstream() {
                upstream?.close()
                upstream = null
                input = null
            }

            override fun close() {
                // closed is set first and is volatile, so a read looping on another thread stops
                // after its current pass.
                closed = true
                closeUpstream()
            }
        }
    }

    companion object {
        private const val TAG = "LocalIptvServer"
        private const val EXTRA_PORTAL = "extra_portal"
        private const val CHANNEL_ID = "local_iptv_server"
        private const val NOTIFICATION_ID = 4711
        /**
         * Reconnections allowed in one read of the live relay, beyond the first try.
         */
        private const val MAX_RELAY_RECONNECTS = 3

        /** The port the server listens on. */
        @Volatile var port: Int = 8080

        /** The address the server listens on; null listens on every interface, as a LAN browser needs. */
        @Volatile var hostname: String? = null

        /**
         * The running server, shared by the service instance and by start, stop, isRunning and
         * localUrl.
         */
        @Volatile private var server: LocalIptvHttpServer? = null

        /**
         * True only while a server exists and NanoHTTPD reports it alive.
         */
        fun isRunning(): Boolean = server?.isAlive == true

        fun start(context: Context, portal: Portal) {
            // The Portal travels as a Serializable extra, which onStartCommand reads back.
            ContextCompat.startForegroundService(
                context,
                Intent(context, LocalIptvServerService::class.java).putExtra(EXTRA_PORTAL, portal)
            )
        }

        /** Closes the port at once; the service then goes away. */
        fun stop(context: Context) {
            // Stopping here frees the port before onDestroy runs. onDestroy's own stopServer then
            // finds no server.
            stopServer()
            context.stopService(Intent(context, LocalIptvServerService::class.java))
        }

        private fun stopServer() {
            server?.stop()
            server = null
        }

        /** "http://<address>:<port>/": the Wi-Fi address, else the first other IPv4 LAN address. */
        fun localUrl(context: Context): String {
            // A set hostname wins. Next comes the Wi-Fi address, then the first site-local IPv4
            // address of an up, non-loopback interface, and last "localhost". The port is the
            // bound one while a server runs.
            val address = hostname ?: wifiAddress(context) ?: NetworkInterface.getNetworkInterfaces().toList()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && it.isSiteLocalAddress }?.hostAddress
                ?: "localhost"
            return "http://$address:${server?.listeningPort ?: port}/"
        }

        private fun wifiAddress(context: Context): String? {
            val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return null
            @Suppress("DEPRECATION")
            val ip = runCatching { wifi.connectionInfo.ipAddress }.getOrDefault(0)
            if (ip == 0) return null
            // ipAddress holds the first octet in its lowest byte, so 0x0101A8C0 gives 192.168.1.1.
            return "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"
        }
    }
}
