// Stands in for the app's backend (the REST API behind SdkConfig.apiHost, which the real service
// serves and this build cannot reach): a small HTTP server on 127.0.0.1 with its state in memory.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The backend's router. Every answer is the API's envelope {errno, msg, data} (the app's
 * ApiResponse): errno 200 with the data, or the error's errno and message. The user's own paths
 * need a session: the access token that the app sends as "X-WS-Token" (or "Authorization: Bearer")
 * must have been given to [addSession]; without one they answer 401, as the real API does.
 *
 * Start: `val backend = LocalBackend().start()`, then set the app's "api_host" and "bible_endpoint"
 * settings to [baseUrl]. Port 0 takes any free port.
 */
class LocalBackend {

    val store = StoreData()
    val users = UserData(store)
    val accounts = AccountData { baseUrl }
    val sentences = SentenceSearch(store, users)

    /** Access token -> user id, for the sessions this backend knows. */
    private val sessions = ConcurrentHashMap<String, String>()

    private var server: HttpServer? = null

    /** "http://127.0.0.1:PORT", the value for the app's "api_host" and "bible_endpoint" settings. */
    val baseUrl: String
        get() = "http://127.0.0.1:" + (server ?: error("backend not started")).address.port

    fun start(port: Int = 0): LocalBackend {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange ->
            try {
                serve(exchange)
            } finally {
                exchange.close()
            }
        }
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "local-backend").apply { isDaemon = true } }
        http.start()
        server = http
        store.baseUrl = baseUrl
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Makes [accessToken] a session of [userId] (what the real API's login would hand out). */
    fun addSession(accessToken: String, userId: String) {
        sessions[accessToken] = userId
    }

    fun endSession(accessToken: String) {
        sessions.remove(accessToken)
    }

    /** One request: the path without the query, the query and form fields, the raw body. */
    class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val form: Map<String, String>,
        val body: String,
        val userId: String?,
        val token: String? = null,
        val raw: ByteArray = ByteArray(0),
        val contentType: String = "",
    ) {
        fun param(name: String): String? = query[name] ?: form[name]
        fun long(name: String, default: Long = 0L): Long = param(name)?.trim()?.toLongOrNull() ?: default
        fun int(name: String, default: Int): Int = param(name)?.trim()?.toIntOrNull() ?: default
    }

    /** An answer: the HTTP status and the envelope, or (with [file]) the bytes of a file that the backend holds. */
    class Reply(
        val status: Int,
        val errno: Int,
        val msg: String,
        val data: JsonElement,
        val file: ByteArray? = null,
        val fileType: String = "application/octet-stream",
        /** Where the line to a file stalls (see [BookFiles.stalledFiles]); -1: it does not. */
        val stallAt: Int = -1,
    )

    private fun serve(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val raw = exchange.requestBody.readBytes()
        val body = raw.toString(Charsets.UTF_8)
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val token = exchange.requestHeaders.getFirst("X-WS-Token")?.trim()?.takeIf { it.isNotEmpty() }
            ?: exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val request = Request(
            method = exchange.requestMethod.uppercase(),
            path = uri.rawPath.trimEnd('/').ifEmpty { "/" },
            query = parseForm(uri.rawQuery),
            form = if (contentType.startsWith("application/x-www-form-urlencoded")) parseForm(body) else emptyMap(),
            body = body,
            userId = token?.let { sessions[it] },
            token = token,
            raw = raw,
            contentType = contentType,
        )
        val reply = try {
            route(request)
        } catch (e: IllegalArgumentException) {
            fail(400, e.message ?: "bad request")
        } catch (e: RuntimeException) {
            fail(500, e.toString(), status = 500)
        }
        reply.file?.let { file ->
            sendFile(exchange, file, reply.fileType, reply.stallAt)
            return
        }
        val envelope = buildJsonObject {
            put("errno", reply.errno)
            put("msg", reply.msg)
            put("data", reply.data)
        }
        val bytes = envelope.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /**
     * A file answer: the whole file, or the part that a "Range: bytes=FROM-[TO]" header asks for (206), with the
     * file's ETag; an "If-Range" that is not that ETag gets the whole file. A line that stalls at [stallAt] sends
     * the bytes before it and then nothing more while the backend runs (up to a minute).
     */
    private fun sendFile(exchange: HttpExchange, file: ByteArray, type: String, stallAt: Int) {
        val etag = "\"" + java.security.MessageDigest.getInstance("MD5").digest(file).joinToString("") { "%02x".format(it) } + "\""
        val ifRange = exchange.requestHeaders.getFirst("If-Range")
        val range = exchange.requestHeaders.getFirst("Range")?.takeIf { ifRange == null || ifRange == etag }
            ?.let { Regex("bytes=(\\d+)-(\\d*)").find(it.trim()) }
        val from = range?.groupValues?.get(1)?.toLongOrNull() ?: 0L
        val to = range?.groupValues?.get(2)?.toLongOrNull()?.coerceAtMost(file.size - 1L) ?: (file.size - 1L)
        exchange.responseHeaders.set("Content-Type", type)
        exchange.responseHeaders.set("Accept-Ranges", "bytes")
        exchange.responseHeaders.set("ETag", etag)
        if (range != null && from >= file.size) {
            exchange.responseHeaders.set("Content-Range", "bytes */${file.size}")
            exchange.sendResponseHeaders(416, -1)
            return
        }
        if (range != null) exchange.responseHeaders.set("Content-Range", "bytes $from-$to/${file.size}")
        val part = file.copyOfRange(from.toInt(), to.toInt() + 1)
        exchange.sendResponseHeaders(if (range != null) 206 else 200, part.size.toLong())
        if (from < stallAt && stallAt <= to) {
            exchange.responseBody.write(part, 0, (stallAt - from).toInt())
            exchange.responseBody.flush()
            val end = System.currentTimeMillis() + 60_000
            while (server != null && System.currentTimeMillis() < end) Thread.sleep(100)
            return
        }
        exchange.responseBody.write(part)
    }

    private fun route(request: Request): Reply {
        // The host checks (SdkConfig.apiHost itself, posted to or read as it is): the host answers.
        if (request.path == "/") return ok(kotlinx.serialization.json.JsonPrimitive("ok"))
        // The cloud speech service is outside, not this backend: its stand-in lists the voices of
        // [cloudVoices] and refuses every synthesis (errno 1806: speech not available for this user or book).
        if (request.path == "/v1/speech/tts/voices") return voices(request)
        if (request.path == "/v1/speech/tts/synthesize") return fail(1806, "speech synthesis not available").also { speechRequests += request.body }
        return store.handle(request, users)
            ?: accounts.handle(request)
            ?: sentences.handle(request)
            ?: store.files.handle(request, baseUrl, users)
            ?: users.handle(request)
            ?: fail(404, "no such endpoint: ${request.method} ${request.path}", status = 404)
    }

    /** The bodies of the synthesis requests the cloud speech service's stand-in received, in order. */
    val speechRequests = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** A voice of the cloud speech service: the languages it speaks and its name in each display locale. */
    class CloudVoice(val id: String, val languages: List<String>, val names: Map<String, String>)

    /** The cloud speech service's voice catalogue, in its listing order. */
    val cloudVoices = mutableListOf(
        CloudVoice("cloud-1", listOf("zh-Hans", "zh-Hant"), mapOf("zh" to "云端女声", "en" to "Cloud voice")),
        CloudVoice("cloud-2", listOf("zh-Hans"), mapOf("zh" to "云端男声", "en" to "Cloud male voice")),
        CloudVoice("cloud-3", listOf("zh-Hant"), mapOf("zh" to "粤语女声", "en" to "Cantonese voice")),
        CloudVoice("cloud-4", listOf("en"), mapOf("zh" to "英语女声", "en" to "English voice")),
    )

    /**
     * One page of the voices that speak the request's "language": at most "limit" (default 20) from
     * the position "cursor" names, each named in the request's "locale" (else in English); the
     * answer's nextCursor is where the next page starts, blank after the last one.
     */
    private fun voices(request: Request): Reply {
        val language = request.param("language").orEmpty()
        val locale = request.param("locale")?.substringBefore('-').orEmpty()
        val matching = cloudVoices.filter { language in it.languages }
        val from = request.param("cursor")?.toIntOrNull()?.coerceIn(0, matching.size) ?: 0
        val limit = request.param("limit")?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val page = matching.drop(from).take(limit)
        return ok(buildJsonObject {
            put("voices", kotlinx.serialization.json.buildJsonArray {
                page.forEach { voice ->
                    add(buildJsonObject {
                        put("id", voice.id)
                        put("name", voice.names[locale] ?: voice.names.getValue("en"))
                        put("locales", kotlinx.serialization.json.buildJsonArray { voice.languages.forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } })
                    })
                }
            })
            put("nextCursor", if (from + page.size < matching.size) (from + page.size).toString() else "")
        })
    }

    companion object {
        fun ok(data: JsonElement = JsonNull): Reply = Reply(200, 200, "success", data)

        fun fail(errno: Int, msg: String, status: Int = 200): Reply = Reply(status, errno, msg, JsonNull)

        /** Answers with the bytes of a file (ranges served, see sendFile). */
        fun file(bytes: ByteArray, type: String = "application/octet-stream", stallAt: Int = -1): Reply =
            Reply(200, 200, "success", JsonNull, bytes, type, stallAt)

        /** The answer to a user path without a known session. */
        fun unauthorized(): Reply = Reply(401, 401, "token invalid", JsonNull)

        fun parseForm(raw: String?): Map<String, String> {
            if (raw.isNullOrEmpty()) return emptyMap()
            return raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
                val name = pair.substringBefore('=')
                val value = if ('=' in pair) pair.substringAfter('=') else ""
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
        }
    }
}
