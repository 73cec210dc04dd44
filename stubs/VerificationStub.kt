/*
 * Stands in for the verification server the SDK talks to, which can't be had here: its REST API
 * (oauth/token, verifications, signals, file uploads and downloads, inputs, skips, translations)
 * and its socket.io server (path /ws/socket.io, namespaces /verification-flow and /sdk-stats).
 * One host:port serves both: netty-socketio speaks Socket.IO v4 / Engine.IO v4 as the SDK's
 * io.socket:socket.io-client 2.x does, and the same Netty pipeline answers the REST routes.
 * Tests start it in-process (start(), httpUrl, socketUrl, stop(), and what it recorded); main()
 * runs it alone (README). Settings: verification.stub.host, verification.stub.port. It also takes
 * the crash reports of a Sentry DSN pointed at it (http://key@host:port/1) and keeps them.
 */
package stubs

import com.corundumstudio.socketio.AuthorizationListener
import com.corundumstudio.socketio.AuthorizationResult
import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOChannelInitializer
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.corundumstudio.socketio.protocol.Event
import com.corundumstudio.socketio.protocol.JacksonJsonSupport
import com.fasterxml.jackson.annotation.JsonInclude
import io.netty.buffer.ByteBufInputStream
import io.netty.buffer.ByteBufUtil
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPipeline
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpUtil
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

class VerificationStub(
    private val host: String = System.getProperty("verification.stub.host") ?: InetAddress.getLoopbackAddress().hostAddress,
    private val port: Int = System.getProperty("verification.stub.port")?.toInt() ?: 0,
) {
    private var boundPort = 0
    private lateinit var server: SocketIOServer
    private val flows = StubFlows(StubFlows.load()) { httpUrl }
    private val statsNames = ConcurrentHashMap.newKeySet<String>()

    private val signalLog = CopyOnWriteArrayList<Json>()
    private val statsLog = CopyOnWriteArrayList<StatsEvent>()

    /** Bodies posted to /verification/v1/signals, in order. */
    val signals: List<Json> get() = signalLog

    /** Events received on /sdk-stats, in order. */
    val stats: List<StatsEvent> get() = statsLog

    private val createdLog = CopyOnWriteArrayList<Json>()
    private val envelopeLog = CopyOnWriteArrayList<String>()

    /** Bodies posted to /verifications (flowId, identityId, the host's metadata), in order. */
    val created: List<Json> get() = createdLog

    /** Crash-report envelopes posted to /api/{project}/envelope/ (a Sentry DSN pointed here), as text. */
    val envelopes: List<String> get() = envelopeLog

    /** Verification codes "sent" by SMS or email, in order. */
    val outbox: List<SentCode> get() = flows.outbox

    /**
     * Changes the connection this machine presents (IP country, VPN); the connection-data input of
     * every verification is checked again and its result sent to the verification's room.
     */
    fun setConnection(country: String? = flows.connectionCountry, vpn: Boolean = flows.vpn) {
        flows.connectionCountry = country
        flows.vpn = vpn
        flows.recheckConnections().forEach {
            server.getNamespace(FLOW_NAMESPACE).getRoomOperations(it.room).sendEvent("verification.input.processed", it.event())
        }
    }

    /** The REST base URL, ending in "/". */
    val httpUrl get() = "http://$host:$boundPort/"

    /** The socket.io server URL; the client adds path [SOCKET_PATH] and a namespace. */
    val socketUrl get() = "ws://$host:$boundPort"

    fun start(): VerificationStub {
        boundPort = if (port != 0) port else ServerSocket(0, 0, InetAddress.getByName(host)).use { it.localPort }
        val config = Configuration().apply {
            setHostname(host)
            setPort(boundPort)
            setContext(SOCKET_PATH)
            setAllowCustomRequests(true)
            setMaxHttpContentLength(64 shl 20)
            setMaxFramePayloadLength(1 shl 20)
            setJsonSupport(StatsJson())
            setAuthorizationListener(AuthorizationListener {
                AuthorizationResult(flows.session(it.getSingleUrlParam("token")) != null)
            })
        }
        server = SocketIOServer(config)
        server.setPipelineFactory(object : SocketIOChannelInitializer() {
            override fun addSocketioHandlers(pipeline: ChannelPipeline) {
                super.addSocketioHandlers(pipeline)
                pipeline.replace(WRONG_URL_HANDLER, "stubRoutes", Routes())
            }
        })
        server.addNamespace(FLOW_NAMESPACE).addEventListener("joinRoom", Map::class.java) { client, data, _ ->
            joinRoom(client, data["room"] as? String)
        }
        server.addNamespace(STATS_NAMESPACE)
        server.start()
        return this
    }

    fun stop() = server.stop()

    private fun joinRoom(client: SocketIOClient, room: String?) {
        val v = flows.verification(room)
        if (v == null || flows.session(client.handshakeData.getSingleUrlParam("token"))?.clientId != v.session.clientId) {
            client.disconnect()
            return
        }
        client.joinRoom(v.id)
        client.sendEvent("joinRoom.completed", mapOf("data" to flows.joinRoom(v, client.remoteAddress.isLoopback())))
        client.sendEvent("countries.list", mapOf("data" to flows.countries(v)))
    }

    private fun SocketAddress?.isLoopback() = (this as? InetSocketAddress)?.address?.isLoopbackAddress == true

    /**
     * netty-socketio drops events no listener names; /sdk-stats gets a recording listener per new
     * name. Nulls are kept: joinRoom.completed needs "sdkConfig" and "ip-validation" even when null.
     */
    private inner class StatsJson : JacksonJsonSupport() {
        init {
            objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS)
        }

        override fun <T : Any?> readValue(namespaceName: String?, src: ByteBufInputStream, valueType: Class<T>): T {
            if (valueType == Event::class.java && namespaceName == STATS_NAMESPACE) {
                src.mark(Int.MAX_VALUE)
                val name = objectMapper.readTree(src.readAllBytes())?.get(0)?.asText()
                src.reset()
                if (name != null && statsNames.add(name)) {
                    server.getNamespace(STATS_NAMESPACE).addEventListener(name, Any::class.java) { _, payload, _ ->
                        statsLog += StatsEvent(name, payload)
                    }
                }
            }
            return super.readValue(namespaceName, src, valueType)
        }
    }

    /** The REST routes, behind netty-socketio's handlers (which pass on what is not socket.io). */
    private inner class Routes : SimpleChannelInboundHandler<FullHttpRequest>() {
        override fun channelRead0(ctx: ChannelHandlerContext, req: FullHttpRequest) {
            val answer = try {
                route(req, ctx.channel().remoteAddress().isLoopback())
            } catch (e: Exception) {
                Answer(400, mapOf("code" to "validation.error", "message" to e.message))
            }
            val bytes = answer.body as? ByteArray ?: mapper.writeValueAsBytes(answer.body)
            val res = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(answer.status), Unpooled.wrappedBuffer(bytes))
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, answer.contentType ?: if (answer.body is ByteArray) "application/octet-stream" else "application/json")
                .setInt(HttpHeaderNames.CONTENT_LENGTH, bytes.size)
            val keepAlive = HttpUtil.isKeepAlive(req)
            HttpUtil.setKeepAlive(res, keepAlive)
            ctx.writeAndFlush(res).apply { if (!keepAlive) addListener(ChannelFutureListener.CLOSE) }
            answer.verdict?.let {
                server.getNamespace(FLOW_NAMESPACE).getRoomOperations(it.room).sendEvent("verification.input.processed", it.event())
            }
        }

        private fun route(req: FullHttpRequest, loopback: Boolean): Answer {
            val uri = QueryStringDecoder(req.uri())
            val path = uri.path().trimEnd('/')
            val parts = path.split('/').filter { it.isNotEmpty() }
            val body = ByteBufUtil.getBytes(req.content())
            val auth = req.headers()[HttpHeaderNames.AUTHORIZATION]
            val post = req.method() == HttpMethod.POST
            return when {
                post && path == "/oauth/token" -> flows.issueToken(basicUser(auth),
                    QueryStringDecoder(String(body), false).parameters().mapValues { it.value.first() })
                post && path == "/verifications" -> json(body).also { createdLog += it }.let { flows.createVerification(auth?.bearer(), it) }
                post && parts.size == 3 && parts[0] == "api" && parts[2] == "envelope" -> {
                    val gzip = req.headers()[HttpHeaderNames.CONTENT_ENCODING] == "gzip"
                    envelopeLog += String(if (gzip) GZIPInputStream(body.inputStream()).readBytes() else body)
                    Answer(200, mapOf("id" to envelopeLog.last().substringAfter("\"event_id\":\"").substringBefore('"')))
                }
                post && path == "/verification/v1/signals" -> {
                    signalLog += json(body)
                    Answer(200, emptyMap<String, Any>())
                }
                post && path == "/file" -> multipart(body, req.headers()[HttpHeaderNames.CONTENT_TYPE].orEmpty())
                    .let { (fields, file) -> flows.upload(fields, file) }
                path == "/file" -> flows.media(uri.parameters()["location"]?.firstOrNull())?.let { Answer(200, it) } ?: NOT_FOUND
                parts.size == 2 && parts[0] == "web" -> flows.webPage(parts[1])?.let { Answer(200, it, contentType = "text/html") } ?: NOT_FOUND
                parts.size == 2 && parts[0] == "translations" -> flows.translations(parts[1])?.let { Answer(200, it) } ?: NOT_FOUND
                parts.size in 4..5 && parts[0] == "verifications" && parts[2] == "inputs" -> input(parts, auth, json(body), loopback)
                else -> NOT_FOUND
            }
        }

        private fun input(parts: List<String>, auth: String?, body: Json, loopback: Boolean): Answer {
            val v = flows.verification(parts[1]) ?: return Answer(404, mapOf("code" to "verification.not.found"))
            if (flows.session(auth?.bearer())?.clientId != v.session.clientId) {
                return Answer(401, mapOf("code" to "unauthorized"))
            }
            if (parts.size == 5) {
                if (parts[4] != "skip") return NOT_FOUND
                return flows.skip(v, parts[3], body)?.let { Answer(200, emptyMap<String, Any>(), it) }
                    ?: Answer(400, mapOf("code" to "validation.error"))
            }
            return flows.postInput(v, parts[3], body, loopback)?.let { Answer(200, emptyMap<String, Any>(), it) }
                ?: Answer(404, mapOf("code" to "input.not.found"))
        }

        /** The OAuth access token of an "Authorization: Bearer" header. */
        private fun String.bearer() = takeIf { it.startsWith("Bearer ") }?.substringAfter(' ')

        private fun basicUser(auth: String?) = auth?.takeIf { it.startsWith("Basic ") }
            ?.let { String(Base64.getDecoder().decode(it.substringAfter(' ').trim())).substringBefore(':') }

        @Suppress("UNCHECKED_CAST")
        private fun json(body: ByteArray): Json = if (body.isEmpty()) emptyMap() else mapper.readValue(body, Map::class.java) as Json

        /** The form fields of a multipart body, and its file part (the part with a filename). */
        private fun multipart(body: ByteArray, contentType: String): Pair<Map<String, String>, ByteArray?> {
            val boundary = contentType.substringAfter("boundary=", "").trim('"')
            require(boundary.isNotEmpty()) { "multipart body expected" }
            val fields = LinkedHashMap<String, String>()
            var file: ByteArray? = null
            // ISO-8859-1 maps each byte to one char, so a file part's bytes come back unchanged.
            String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).forEach { raw ->
                val headerEnd = raw.indexOf("\r\n\r\n")
                if (headerEnd < 0) return@forEach
                val headers = raw.substring(0, headerEnd)
                val name = Regex("(?<![a-z])name=\"?([^\";\r\n]+)").find(headers)?.groupValues?.get(1) ?: return@forEach
                val content = raw.substring(headerEnd + 4).removeSuffix("\r\n")
                if ("filename" in headers) file = content.toByteArray(Charsets.ISO_8859_1) else fields[name] = String(content.toByteArray(Charsets.ISO_8859_1))
            }
            return fields to file
        }
    }

    companion object {
        const val SOCKET_PATH = "/ws/socket.io"
        const val FLOW_NAMESPACE = "/verification-flow"
        const val STATS_NAMESPACE = "/sdk-stats"
        private val NOT_FOUND = Answer(404, mapOf("code" to "not.found"))

        /** Runs the stand-in until the process ends; see README.md. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = VerificationStub().start()
            Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
            println("Verification server stand-in: REST ${stub.httpUrl}, socket.io ${stub.socketUrl} path $SOCKET_PATH")
            Thread.currentThread().join()
        }
    }
}
