/*
 * Stand-in for a MAG/Stalker-style IPTV portal, for the tests and for trying the app by hand.
 * It is not part of the app. A small HTTP server on loopback answers the requests that
 * api/ConnectManager and api/PortalRequests.kt send to …/stalker_portal/server/load.php from the
 * JSON data file beside it (accounts, live genres and channels, movies, series): handshake and
 * token, STB profile, account info, live genres, paged channel lists, create_link for live, VOD
 * and series, VOD and series categories, paged item lists, seasons and episodes. Tokens, pages and
 * links are computed from that data; the links point at short WAV tones and PNG logos it draws
 * itself. A MAC address missing from the accounts gets its profile refused, and a request without
 * a token it gave gets "Authorization failed." as a real portal answers.
 *
 * By hand, from the project's root (port 8089 and stubs/portal/portal-data.json by default):
 *   mvn -q -o test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt
 *   java -cp target/test-classes:$(cat target/test-cp.txt) stubs.portal.PortalStandIn [port] [data file]
 * then add the portal http://127.0.0.1:8089/stalker_portal/c/ with a MAC address of the data file
 * (00:1A:79:00:00:01 or 00:1A:79:00:00:02).
 */
package stubs.portal

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

class PortalStandIn(private val data: JSONObject, port: Int = 0) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val pageSize = data.optInt("page_size", 14)
    private val handshakes = AtomicInteger()
    /** Issued tokens and the MAC address each was given to. */
    private val tokens = ConcurrentHashMap<String, String>()
    private val playTokens = ConcurrentHashMap.newKeySet<String>()

    val baseUrl: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    /** The URL a user types for this portal. */
    val portalUrl: String get() = "$baseUrl/stalker_portal/c/"

    init {
        server.executor = executor
        server.createContext("/") { exchange ->
            try {
                val path = exchange.requestURI.path
                when {
                    path == "/stalker_portal/server/load.php" -> api(exchange)
                    path.startsWith("/media/") -> media(exchange, path.removePrefix("/media/"))
                    path.startsWith("/stalker_portal/misc/logos/") -> logo(exchange, path.substringAfterLast('/'))
                    else -> send(exchange, 404, "text/plain", "Not found".toByteArray())
                }
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", (e.message ?: "error").toByteArray())
            }
        }
    }

    fun start(): PortalStandIn = apply { server.start() }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    // ── API ─────────────────────────────────────────────────────────────────

    private fun api(exchange: HttpExchange) {
        val q = query(exchange.requestURI.rawQuery)
        val mac = cookie(exchange, "mac")
        val type = q["type"].orEmpty()
        val action = q["action"].orEmpty()
        if (type == "stb" && action == "handshake") {
            val token = sha1("$mac|${handshakes.incrementAndGet()}").take(32).uppercase()
            tokens[token] = mac
            return json(exchange, JSONObject().put("token", token).put("random", sha1(token).take(16)))
        }
        val bearer = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").trim()
        val tokenMac = tokens[bearer]
        val account = account(mac)
        if (tokenMac == null || tokenMac != mac) return send(exchange, 200, "text/html", "Authorization failed.".toByteArray())
        if (type == "stb" && action == "get_profile") {
            return json(exchange, if (account == null) {
                JSONObject().put("id", JSONObject.NULL).put("status", 1).put("block_msg", "MAC address not registered")
            } else {
                JSONObject().put("id", account.optString("login")).put("name", account.optString("login")).put("mac", mac).put("status", 0)
            })
        }
        if (account == null) return send(exchange, 200, "text/html", "Authorization failed.".toByteArray())
        val page = q["p"]?.toIntOrNull() ?: 1
        when ("$type/$action") {
            "account_info/get_main_info" -> json(exchange, JSONObject().put("mac", mac).put("phone", account.optString("expires")))
            "itv/get_genres" -> json(exchange, genres(data.getJSONArray("genres")))
            "vod/get_categories" -> json(exchange, genres(data.getJSONArray("vod_categories")))
            "series/get_categories" -> json(exchange, genres(data.getJSONArray("series_categories")))
            "itv/get_ordered_list" -> json(exchange, paged(list("channels", "genre", q["genre"]).map(::channel), page))
            "vod/get_ordered_list", "series/get_ordered_list" -> {
                val seriesId = q["movie_id"]
                when {
                    seriesId == null && type == "vod" -> json(exchange, paged(list("movies", "category", q["category"]).map(::movie), page))
                    seriesId == null -> json(exchange, paged(list("series", "category", q["category"]).map(::seriesItem), page))
                    q["season_id"].orEmpty() == "0" -> json(exchange, paged(seasons(seriesId), page))
                    else -> json(exchange, paged(episodes(seriesId, q["season_id"].orEmpty()), page))
                }
            }
            "itv/create_link", "vod/create_link" -> json(exchange, link(type, q["cmd"].orEmpty(), q["series"].orEmpty(), bearer))
            else -> json(exchange, JSONArray())
        }
    }

    private fun account(mac: String): JSONObject? =
        objects(data.getJSONArray("accounts")).firstOrNull { it.optString("mac").equals(mac, ignoreCase = true) }

    /** A genre list as portals give it: "All" first. */
    private fun genres(source: JSONArray) = JSONArray().put(JSONObject().put("id", "*").put("title", "All").put("alias", "All")).apply {
        objects(source).forEachIndexed { i, g ->
            put(JSONObject().put("id", g.getString("id")).put("title", g.getString("title"))
                .put("alias", g.getString("title").lowercase()).put("censored", 0).put("number", i + 1))
        }
    }

    /** Entries of a data list, those of one genre unless [genre] is null or "*". */
    private fun list(name: String, key: String, genre: String?) =
        objects(data.getJSONArray(name)).filter { genre == null || genre == "*" || it.optString(key) == genre }

    private fun paged(all: List<JSONObject>, page: Int) = JSONObject()
        .put("total_items", all.size)
        .put("max_page_items", pageSize)
        .put("cur_page", page)
        .put("data", JSONArray(all.drop((page - 1).coerceAtLeast(0) * pageSize).take(pageSize)))

    private fun channel(c: JSONObject) = JSONObject()
        .put("id", c.getString("id"))
        .put("name", c.getString("name"))
        .put("number", c.getString("number"))
        .put("cmd", "ffmpeg http://localhost/ch/${c.getString("id")}_")
        .put("tv_genre_id", c.getString("genre"))
        .put("logo", "/stalker_portal/misc/logos/320/${c.getString("id")}.png")
        .put("tv_archive_duration", c.optInt("archive_days") * 24)

    private fun movie(m: JSONObject) = JSONObject()
        .put("id", m.getString("id"))
        .put("name", m.getString("name"))
        .put("category_id", m.getString("category"))
        .put("cmd", "/media/${m.getString("id")}.mpg")
        .put("description", m.optString("description"))
        .put("year", m.optString("year"))
        .put("time", m.optString("time"))
        .put("rating_imdb", m.optString("rating"))
        .put("screenshot_uri", "/stalker_portal/misc/logos/320/${m.getString("id")}.png")
        .put("director", m.optString("director"))
        .put("actors", m.optString("actors"))
        .put("genres_str", m.optString("genres"))

    private fun seriesItem(s: JSONObject) = movie(s).put("category_id", s.getString("category")).put("cmd", "")

    /** Seasons of a series: id "<series>:<n>", the episode numbers under "series", a cmd naming both. */
    private fun seasons(seriesId: String): List<JSONObject> {
        val series = objects(data.getJSONArray("series")).firstOrNull { it.getString("id") == seriesId } ?: return emptyList()
        val counts = series.getJSONArray("seasons")
        return (1..counts.length()).map { n ->
            JSONObject()
                .put("id", "$seriesId:$n")
                .put("name", "Saison $n")
                .put("season_number", n)
                .put("series", JSONArray((1..counts.getInt(n - 1)).toList()))
                .put("cmd", encodeCmd(JSONObject().put("series_id", seriesId).put("season", n)))
        }
    }

    /** Episodes of one season, named by its id "<series>:<n>" or by its number alone. */
    private fun episodes(seriesId: String, seasonId: String): List<JSONObject> {
        val season = seasons(seriesId).firstOrNull { it.getString("id") == seasonId || it.getInt("season_number").toString() == seasonId }
            ?: return emptyList()
        val n = season.getInt("season_number")
        val numbers = season.getJSONArray("series")
        return (0 until numbers.length()).map { i ->
            val e = numbers.getInt(i)
            JSONObject()
                .put("id", "$seriesId:$n:$e")
                .put("name", "Épisode $e")
                .put("series_number", e)
                .put("time", "42")
                .put("cmd", encodeCmd(JSONObject().put("series_id", seriesId).put("season", n).put("episode", e)))
        }
    }

    /**
     * A stream link for a cmd: a live placeholder (…/ch/<id>_), a movie file (/media/<id>.mpg), or
     * a season or episode cmd, whose episode may come from [series]. Unknown ones get no link.
     */
    private fun link(type: String, cmd: String, series: String, token: String): JSONObject {
        val media = when {
            type == "itv" -> Regex("/ch/(\\w+)_").find(cmd)?.groupValues?.get(1)
                ?.takeIf { id -> objects(data.getJSONArray("channels")).any { it.getString("id") == id } }
                ?.let { "live/$it" }
            cmd.startsWith("/media/") -> cmd.removePrefix("/media/").removeSuffix(".mpg")
                .takeIf { id -> objects(data.getJSONArray("movies")).any { it.getString("id") == id } }
                ?.let { "vod/$it" }
            else -> runCatching { JSONObject(String(Base64.getDecoder().decode(cmd))) }.getOrNull()?.let { c ->
                val episode = c.optInt("episode", series.toIntOrNull() ?: 0)
                val seriesId = c.getString("series_id")
                val season = c.getInt("season")
                "series/$seriesId-$season-$episode".takeIf {
                    episodes(seriesId, season.toString()).any { it.getInt("series_number") == episode }
                }
            }
        } ?: return JSONObject().put("cmd", "").put("error", "nothing_to_play")
        val playToken = sha1("$media|$token").take(16)
        playTokens.add(playToken)
        return JSONObject().put("cmd", "ffmpeg $baseUrl/media/$media.wav?play_token=$playToken")
    }

    private fun encodeCmd(json: JSONObject) = Base64.getEncoder().encodeToString(json.toString().toByteArray())

    // ── Media ───────────────────────────────────────────────────────────────

    /** One second of a tone whose pitch follows the item, as 8 kHz 16-bit mono WAV. */
    private fun media(exchange: HttpExchange, path: String) {
        if (query(exchange.requestURI.rawQuery)["play_token"] !in playTokens) {
            return send(exchange, 403, "text/plain", "Forbidden".toByteArray())
        }
        val rate = 8000
        val pitch = 220 + Math.floorMod(path.hashCode(), 440)
        val pcm = ByteBuffer.allocate(rate * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until rate) pcm.putShort((sin(2 * PI * pitch * i / rate) * 8000).toInt().toShort())
        val wav = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + rate * 2).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(rate * 2).put(pcm.array())
        send(exchange, 200, "audio/wav", wav.array())
    }

    /** A 32×32 square in a colour taken from the item id. */
    private fun logo(exchange: HttpExchange, file: String) {
        val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        val rgb = file.hashCode() and 0xFFFFFF
        for (x in 0 until 32) for (y in 0 until 32) image.setRGB(x, y, rgb)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        send(exchange, 200, "image/png", png)
    }

    // ── HTTP ────────────────────────────────────────────────────────────────

    private fun json(exchange: HttpExchange, js: Any) =
        send(exchange, 200, "application/json", JSONObject().put("js", js).toString().toByteArray())

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun cookie(exchange: HttpExchange, name: String): String =
        exchange.requestHeaders.getFirst("Cookie").orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("$name=") }?.substringAfter('=')?.let { URLDecoder.decode(it, "UTF-8") }.orEmpty()

    private fun sha1(text: String) =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        const val DATA_FILE = "stubs/portal/portal-data.json"

        fun load(port: Int = 0, dataFile: String = DATA_FILE) = PortalStandIn(JSONObject(File(dataFile).readText()), port)

        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = load(args.getOrNull(0)?.toInt() ?: 8089, args.getOrNull(1) ?: DATA_FILE).start()
            println("Portal stand-in: ${standIn.portalUrl}")
            objects(standIn.data.getJSONArray("accounts")).forEach { println("  MAC ${it.getString("mac")}") }
        }

        private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }
    }
}
