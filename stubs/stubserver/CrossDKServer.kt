// Stand-in for the CrossDK server, whose address answers nowhere from these machines. It serves
// one app on 127.0.0.1: initialization, recommendations picked from catalogue.json, the logos and
// videos under media/, and it counts each tracking call. Point CrossDKConfig.Setting.baseUrl at
// baseUrl to use it.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

class CrossDKServer(
    private val appId: String,
    private val apiKey: String,
    private val folder: File = File("stubs/stubserver"),
) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val trackingCalls = ConcurrentHashMap<String, AtomicInteger>()
    private val catalogue = JSONArray(File(folder, "catalogue.json").readText())

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/v1/tracking/initialization") { exchange -> authorized(exchange)?.let { reply(exchange, 200, "{}") } }
        server.createContext("/v2/recommendation") { exchange -> authorized(exchange)?.let { recommend(exchange, it) } }
        server.createContext("/media/") { exchange ->
            val file = File(folder, "media/" + exchange.requestURI.path.substringAfterLast('/'))
            if (file.isFile) reply(exchange, 200, file.readBytes()) else reply(exchange, 404, "{}")
        }
        server.createContext("/track/") { exchange ->
            val event = exchange.requestURI.path.removePrefix("/track/").substringBefore('/')
            trackingCalls.getOrPut(event) { AtomicInteger() }.incrementAndGet()
            reply(exchange, 200, "{}")
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** How many times the tracking link of this event (impression, show, click, dismiss, completion) was called. */
    fun trackingCount(event: String): Int = trackingCalls[event]?.get() ?: 0

    /** The request body when the x-api-key matches the app; otherwise answers 401 or 403 and gives null. */
    private fun authorized(exchange: HttpExchange): JSONObject? {
        val body = JSONObject(exchange.requestBody.readBytes().decodeToString().ifEmpty { "{}" })
        val key = exchange.requestHeaders.getFirst("x-api-key")
        return when {
            key == null -> null.also { reply(exchange, 401, "{\"error\":\"API key missing\"}") }
            key != apiKey || body.optString("app_id") != appId -> null.also { reply(exchange, 403, "{\"error\":\"API key mismatch\"}") }
            else -> body
        }
    }

    private fun recommend(exchange: HttpExchange, request: JSONObject) {
        val formats = request.optJSONArray("creative_format") ?: JSONArray()
        val orientation = request.optString("creative_orientation")
        val entry = (0 until catalogue.length()).map { catalogue.getJSONObject(it) }.firstOrNull { entry ->
            (0 until formats.length()).any { formats.getString(it) == entry.getString("format") } &&
                entry.getString("orientation") == orientation && entry.getString("app_id") != request.optString("app_id")
        } ?: return reply(exchange, 204, ByteArray(0))
        val app = entry.getString("app_id")
        val recommendation = JSONObject()
            .put("recommended_app_id", app)
            .put("app_details", JSONObject()
                .put("name", entry.getString("name"))
                .put("description", entry.getString("description"))
                .put("logo_url", "$baseUrl/media/${entry.getString("logo")}"))
            .put("video", entry.optString("video").takeIf { it.isNotEmpty() }?.let {
                JSONObject().put("video_url", "$baseUrl/media/$it").put("playing_completion_tracking_url", "$baseUrl/track/completion/$app")
            } ?: JSONObject.NULL)
        listOf("impression", "show", "click", "dismiss").forEach {
            recommendation.put("${it}_tracking_url", "$baseUrl/track/$it/$app")
        }
        reply(exchange, 200, recommendation.toString())
    }

    private fun reply(exchange: HttpExchange, status: Int, body: String) = reply(exchange, status, body.toByteArray())

    private fun reply(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
        exchange.close()
    }
}
