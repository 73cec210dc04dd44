/*
 * Stands in for the help chat's two servers, which can't be had here:
 *  - a Pusher-protocol (v7) websocket server: it greets each connection with
 *    pusher:connection_established and a socket id, answers pusher:subscribe for private- and
 *    presence- channels after checking the auth signature (presence with the channel's members),
 *    relays client- events to the channel's other members, answers pings, and pushes server
 *    events through trigger();
 *  - the chat HTTP API the module's ChatApiClient calls: POST api/chats (start or get the
 *    customer's chat: its envelope with the channel names), GET api/chats/{id}/events/{eventId},
 *    GET api/chats/{id}/agent (the last agent, 204 when none) and POST pusher/auth (the channel
 *    authorization, an HMAC-SHA256 of socket id, channel and presence data).
 *    For the reply screen: POST api/attachments?fileName= (a non-empty file stored, its URL
 *    answered) and POST api/conversations/{id}/replies (taken for a conversation opened with
 *    openConversation(), recorded in conversations).
 * Agents are played from here: agentJoins/agentLeaves/agentTyping/addMessage/updateMessage/
 * endChat/customerInactive change the stored chat and push the events a chat server would.
 * Tests start it in-process (start(), applySettings(), stop(), what it recorded); main() runs it
 * alone (README). Settings: beacon.stub.host (default loopback), beacon.stub.port (HTTP; the
 * websocket takes the next port), both free ports when unset.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class ChatStub(
    /** The support team the chat envelope lists, each `id` to `name`. */
    val team: List<Pair<String, String>> = listOf("agent-1" to "Ada Lovelace", "agent-2" to "Grace Hopper")
) {
    class Chat(val id: String, val customerId: String, val customerName: String?, val email: String?) {
        val presence get() = "presence-chat-$id"
        val private get() = "private-chat-$id"
        val events = ConcurrentHashMap<String, JsonObject>()
        @Volatile var agent: JsonObject? = null
        @Volatile var lastAgent: JsonObject? = null
    }

    /** An event the customer's client sent (client- events only). */
    data class ClientEvent(val channel: String, val event: String, val data: String)

    val appKey = "beacon"
    private val secret = "beacon-stub-secret"
    private val gson = Gson()
    private val host: String = System.getProperty("beacon.stub.host") ?: InetAddress.getLoopbackAddress().hostAddress
    private val ids = AtomicInteger()
    val chats = ConcurrentHashMap<String, Chat>()
    val clientEvents = CopyOnWriteArrayList<ClientEvent>()
    /** Channels subscribed, in order, as `channel` (recorded after the auth check passed). */
    val subscriptions = CopyOnWriteArrayList<String>()
    /** While set and not yet counted down, subscriptions wait for it (a test acts before the chat is connected). */
    @Volatile var subscriptionsHeld: CountDownLatch? = null

    private val http: HttpServer = HttpServer.create(InetSocketAddress(host, Integer.getInteger("beacon.stub.port", 0)), 0)
    private val started = CountDownLatch(1)
    private val sockets = Pusher(InetSocketAddress(host, Integer.getInteger("beacon.stub.port", -1) + 1))

    val chatServerUrl get() = "http://$host:${http.address.port}/"
    val pusherUrl get() = "ws://$host:${sockets.port}"

    fun start(): ChatStub {
        http.createContext("/") { exchange -> runCatching { route(exchange) }.onFailure { reply(exchange, 500, it.toString()) } }
        http.start()
        sockets.isReuseAddr = true
        sockets.start()
        check(started.await(10, TimeUnit.SECONDS)) { "Pusher stand-in did not start" }
        return this
    }

    /** Points the chat module at this stand-in (the settings ChatActivity's Koin module reads). */
    fun applySettings(): ChatStub {
        System.setProperty("beacon.chat.server", chatServerUrl)
        System.setProperty("beacon.pusher.server", pusherUrl)
        System.setProperty("beacon.pusher.key", appKey)
        return this
    }

    fun stop() {
        http.stop(0)
        sockets.stop(1000)
    }

    // ---- HTTP API ----

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        when {
            exchange.requestMethod == "POST" && path == listOf("api", "chats") -> reply(exchange, 200, gson.toJson(envelope(startChat(body))))
            exchange.requestMethod == "POST" && path == listOf("pusher", "auth") -> authorize(exchange, form(body))
            exchange.requestMethod == "GET" && path.size == 5 && path[0] == "api" && path[3] == "events" -> {
                val event = chats[path[2]]?.events?.get(path[4])
                if (event == null) reply(exchange, 404, "{}") else reply(exchange, 200, event.toString())
            }
            exchange.requestMethod == "GET" && path.size == 4 && path[0] == "api" && path[3] == "agent" -> {
                val agent = chats[path[2]]?.lastAgent
                if (agent == null) reply(exchange, 204, null) else reply(exchange, 200, agent.toString())
            }
            // the reply composer's routes
            exchange.requestMethod == "POST" && path == listOf("api", "attachments") -> upload(exchange, body)
            exchange.requestMethod == "POST" && path.size == 4 && path[0] == "api" && path[1] == "conversations" && path[3] == "replies" ->
                replyTo(exchange, path[2], body)
            else -> reply(exchange, 404, "{}")
        }
    }

    /** The customer's open chat (same email), or a new one. */
    private fun startChat(body: String): Chat {
        val customer = JsonParser.parseString(body.ifEmpty { "{}" }).asJsonObject
        val name = customer.get("name")?.takeIf { !it.isJsonNull }?.asString
        val email = customer.get("email")?.takeIf { !it.isJsonNull }?.asString
        chats.values.firstOrNull { email != null && it.email == email }?.let { return it }
        val id = "${ids.incrementAndGet()}"
        return Chat(id, "customer-$id", name, email).also { chats[id] = it }
    }

    private fun customerOf(chat: Chat) = JsonObject().apply {
        addProperty("id", chat.customerId)
        addProperty("displayName", chat.customerName ?: chat.email ?: "Visitor")
        addProperty("type", "customer")
        addProperty("chatId", chat.id)
    }

    private fun envelope(chat: Chat) = JsonObject().apply {
        addProperty("chatId", chat.id)
        addProperty("pusherPresence", chat.presence)
        addProperty("pusherPrivate", chat.private)
        add("customer", customerOf(chat))
        add("agents", gson.toJsonTree(team.map { (id, name) -> mapOf("id" to id, "name" to name) }))
    }

    private fun authorize(exchange: HttpExchange, form: Map<String, String>) {
        val socketId = form["socket_id"].orEmpty()
        val channel = form["channel_name"].orEmpty()
        val chat = chats.values.firstOrNull { it.presence == channel || it.private == channel }
        if (socketId.isEmpty() || chat == null) return reply(exchange, 403, "{}")
        val answer = JsonObject()
        if (channel == chat.presence) {
            val channelData = JsonObject().apply {
                addProperty("user_id", chat.customerId)
                add("user_info", customerOf(chat))
            }.toString()
            answer.addProperty("auth", "$appKey:${sign("$socketId:$channel:$channelData")}")
            answer.addProperty("channel_data", channelData)
        } else {
            answer.addProperty("auth", "$appKey:${sign("$socketId:$channel")}")
        }
        reply(exchange, 200, answer.toString())
    }

    private fun sign(text: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun form(body: String): Map<String, String> = body.split('&').filter { '=' in it }.associate {
        val (k, v) = it.split('=', limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String?) {
        val bytes = body?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (body == null) -1 else bytes.size.toLong())
        if (body != null) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    // ---- the reply composer's routes: attachment uploads and replies to conversations ----

    /** A file uploaded for a reply. */
    data class Upload(val fileName: String, val mimeType: String, val content: String)

    /** A reply a conversation received, with the uploads it names. */
    data class Reply(val message: String, val attachments: List<Upload>)

    /** Uploads by the URL the stand-in gave them. */
    val uploads = ConcurrentHashMap<String, Upload>()

    /** The conversations replies are taken for, each with the replies it received. */
    val conversations = ConcurrentHashMap<String, CopyOnWriteArrayList<Reply>>()

    /** The support side opens a conversation the customer can reply to; returns its id. */
    fun openConversation(): String = "conversation-${ids.incrementAndGet()}".also { conversations[it] = CopyOnWriteArrayList() }

    /** `POST api/attachments?fileName=`: stores a non-empty file and answers where it is kept. */
    private fun upload(exchange: HttpExchange, body: String) {
        val fileName = form(exchange.requestURI.rawQuery.orEmpty())["fileName"].orEmpty()
        if (fileName.isBlank() || body.isEmpty()) return reply(exchange, 400, """{"error":"empty file"}""")
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
        val url = "${chatServerUrl}attachments/${ids.incrementAndGet()}/$fileName"
        uploads[url] = Upload(fileName, type, body)
        reply(exchange, 200, JsonObject().apply {
            addProperty("fileName", fileName)
            addProperty("url", url)
            addProperty("mimeType", type)
        }.toString())
    }

    /** `POST api/conversations/{id}/replies`: a known conversation takes a non-empty reply naming only its uploads. */
    private fun replyTo(exchange: HttpExchange, conversationId: String, body: String) {
        val replies = conversations[conversationId] ?: return reply(exchange, 404, """{"error":"no such conversation"}""")
        val json = JsonParser.parseString(body.ifEmpty { "{}" }).asJsonObject
        val message = json.get("message")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val urls = json.getAsJsonArray("attachments")?.map { it.asJsonObject.get("url").asString }.orEmpty()
        if (urls.any { !uploads.containsKey(it) }) return reply(exchange, 400, """{"error":"unknown attachment"}""")
        if (message.isBlank() && urls.isEmpty()) return reply(exchange, 400, """{"error":"empty reply"}""")
        replies += Reply(message, urls.map(uploads::getValue))
        reply(exchange, 201, JsonObject().apply {
            addProperty("id", "reply-${ids.incrementAndGet()}")
            addProperty("conversationId", conversationId)
        }.toString())
    }

    // ---- what the support side does ----

    private fun agentJson(chat: Chat, index: Int) = JsonObject().apply {
        addProperty("id", team[index].first)
        addProperty("displayName", team[index].second)
        addProperty("type", "agent")
        addProperty("chatId", chat.id)
    }

    /** An agent of the team takes the chat: a presence member joins and agent.joined is pushed. */
    fun agentJoins(chatId: String, index: Int = 0) {
        val chat = chats.getValue(chatId)
        val agent = agentJson(chat, index)
        chat.agent = agent
        chat.lastAgent = agent
        sockets.memberAdded(chat.presence, agent)
        trigger(chat.presence, "agent.joined", JsonObject().apply { add("user", agent) }.toString())
    }

    /** The assigned agent leaves the presence channel. */
    fun agentLeaves(chatId: String) {
        val chat = chats.getValue(chatId)
        val agent = chat.agent ?: return
        chat.agent = null
        sockets.memberRemoved(chat.presence, agent)
    }

    /** The assigned agent's client starts or stops typing (a client event on the presence channel). */
    fun agentTyping(chatId: String, typing: Boolean, isNote: Boolean = false) {
        val chat = chats.getValue(chatId)
        val data = JsonObject().apply {
            add("userWrapper", JsonObject().apply { add("user", chat.agent ?: agentJson(chat, 0)) })
            addProperty("isNote", isNote)
        }
        trigger(chat.presence, if (typing) "client-user.typing" else "client-user.stopped-typing", data.toString())
    }

    /**
     * Stores an event written by the assigned agent (or [byCustomer]) and pushes message.added;
     * returns its id. [extra] adds fields such as `attachment` or `unfurledMedia`.
     */
    fun addMessage(chatId: String, body: String?, type: String = "message", byCustomer: Boolean = false, status: String = "DELIVERED", extra: JsonObject? = null): String {
        val chat = chats.getValue(chatId)
        val id = "event-${ids.incrementAndGet()}"
        val event = JsonObject().apply {
            addProperty("id", id)
            addProperty("type", type)
            body?.let { addProperty("body", it) }
            addProperty("authoredByCustomer", byCustomer)
            addProperty("status", status)
            add("author", if (byCustomer) customerOf(chat) else chat.agent ?: agentJson(chat, 0))
            extra?.entrySet()?.forEach { (k, v) -> add(k, v) }
        }
        chat.events[id] = event
        pushChatEvent(chat, "message.added", id)
        return id
    }

    fun updateMessage(chatId: String, eventId: String, body: String) {
        val chat = chats.getValue(chatId)
        chat.events.getValue(eventId).addProperty("body", body)
        pushChatEvent(chat, "message.updated", eventId)
    }

    fun endChat(chatId: String, reason: String = "ENDED") {
        val chat = chats.getValue(chatId)
        trigger(chat.private, "chat.ended", JsonObject().apply { addProperty("chatId", chat.id); addProperty("reason", reason) }.toString())
    }

    fun customerInactive(chatId: String) {
        val chat = chats.getValue(chatId)
        trigger(chat.private, "customer.inactive", JsonObject().apply { addProperty("chatId", chat.id) }.toString())
    }

    private fun pushChatEvent(chat: Chat, name: String, eventId: String) = trigger(
        chat.private, name,
        JsonObject().apply { addProperty("chatId", chat.id); addProperty("eventId", eventId) }.toString()
    )

    /** Pushes a server event to every connection subscribed to [channel]. */
    fun trigger(channel: String, event: String, data: String) = sockets.send(channel, event, data, except = null)

    // ---- the Pusher protocol ----

    private inner class Pusher(address: InetSocketAddress) : WebSocketServer(address) {
        private inner class Socket(val id: String) {
            val channels = ConcurrentHashMap<String, String>() // channel -> presence user id ("" on other channels)
        }

        /** Members played from here (agents), per presence channel: user id -> user info. */
        private val virtualMembers = ConcurrentHashMap<String, ConcurrentHashMap<String, JsonObject>>()

        override fun onStart() = started.countDown()

        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            // Only the path prefix is checked, so the query string, where a Pusher client names
            // its protocol version, is ignored; Pusher refuses versions it does not support.
            if (!handshake.resourceDescriptor.startsWith("/app/$appKey")) {
                return conn.close(4001, "App key not known")
            }
            val socket = Socket("${ids.incrementAndGet()}.${ids.incrementAndGet()}")
            conn.setAttachment(socket)
            conn.send(message("pusher:connection_established", null,
                JsonObject().apply { addProperty("socket_id", socket.id); addProperty("activity_timeout", 120) }.toString()))
        }

        override fun onMessage(conn: WebSocket, text: String) {
            val socket = conn.getAttachment<Socket>() ?: return
            val json = JsonParser.parseString(text).asJsonObject
            val event = json.get("event").asString
            when {
                event == "pusher:ping" -> conn.send(message("pusher:pong", null, "{}"))
                event == "pusher:subscribe" -> subscribe(conn, socket, json.getAsJsonObject("data"))
                event == "pusher:unsubscribe" -> leave(conn, socket, json.getAsJsonObject("data").get("channel").asString)
                // Client events are relayed on any channel this connection joined, public ones
                // included; Pusher accepts them only on private and presence channels.
                event.startsWith("client-") -> {
                    val channel = json.get("channel").asString
                    if (!socket.channels.containsKey(channel)) return
                    val data = json.get("data").let { if (it.isJsonPrimitive) it.asString else it.toString() }
                    clientEvents += ClientEvent(channel, event, data)
                    send(channel, event, data, except = conn)
                }
            }
        }

        private fun subscribe(conn: WebSocket, socket: Socket, data: JsonObject) {
            // While the latch is held, each subscription answer waits up to 15 seconds and then
            // goes ahead whether or not the latch was released; Pusher answers at once.
            subscriptionsHeld?.await(15, TimeUnit.SECONDS)
            val channel = data.get("channel").asString
            val channelData = data.get("channel_data")?.asString
            val auth = data.get("auth")?.asString.orEmpty()
            val signed = if (channelData != null) "${socket.id}:$channel:$channelData" else "${socket.id}:$channel"
            val needsAuth = channel.startsWith("private-") || channel.startsWith("presence-")
            if (needsAuth && auth != "$appKey:${sign(signed)}") {
                conn.send(message("pusher:subscription_error", channel,
                    JsonObject().apply { addProperty("type", "AuthError"); addProperty("status", 401) }.toString()))
                return
            }
            if (channel.startsWith("presence-")) {
                val member = JsonParser.parseString(channelData!!).asJsonObject
                val userId = member.get("user_id").asString
                val info = member.getAsJsonObject("user_info") ?: JsonObject()
                socket.channels[channel] = userId
                presenceInfo[channel to userId] = info
                conn.send(message("pusher_internal:subscription_succeeded", channel, presenceData(channel).toString()))
                // member_added goes out for every connection that joins, even one whose user id is
                // already present; Pusher sends it only for a user's first connection on the
                // channel.
                broadcastRaw(channel, message("pusher_internal:member_added", channel,
                    JsonObject().apply { addProperty("user_id", userId); add("user_info", info) }.toString()), except = conn)
            } else {
                socket.channels[channel] = ""
                conn.send(message("pusher_internal:subscription_succeeded", channel, "{}"))
            }
            subscriptions += channel
        }

        private val presenceInfo = ConcurrentHashMap<Pair<String, String>, JsonObject>()

        private fun presenceData(channel: String): JsonObject {
            val hash = JsonObject()
            connections.mapNotNull { it.getAttachment<Socket>()?.channels?.get(channel)?.ifEmpty { null } }
                .forEach { id -> hash.add(id, presenceInfo[channel to id] ?: JsonObject()) }
            virtualMembers[channel]?.forEach { (id, info) -> hash.add(id, info) }
            return JsonObject().apply {
                add("presence", JsonObject().apply {
                    add("ids", gson.toJsonTree(hash.keySet().toList()))
                    add("hash", hash)
                    addProperty("count", hash.size())
                })
            }
        }

        private fun leave(conn: WebSocket, socket: Socket, channel: String) {
            if (!socket.channels.containsKey(channel)) return
            val userId = socket.channels.remove(channel)
            // member_removed is likewise sent whenever a connection leaves, while Pusher sends it
            // only once the user's last connection has gone.
            if (!userId.isNullOrEmpty()) {
                broadcastRaw(channel, message("pusher_internal:member_removed", channel,
                    JsonObject().apply { addProperty("user_id", userId) }.toString()), except = conn)
            }
        }

        fun memberAdded(channel: String, info: JsonObject) {
            val id = info.get("id").asString
            virtualMembers.getOrPut(channel) { ConcurrentHashMap() }[id] = info
            broadcastRaw(channel, message("pusher_internal:member_added", channel,
                JsonObject().apply { addProperty("user_id", id); add("user_info", info) }.toString()), except = null)
        }

        fun memberRemoved(channel: String, info: JsonObject) {
            val id = info.get("id").asString
            virtualMembers[channel]?.remove(id)
            broadcastRaw(channel, message("pusher_internal:member_removed", channel,
                JsonObject().apply { addProperty("user_id", id) }.toString()), except = null)
        }

        fun send(channel: String, event: String, data: String, except: WebSocket?) =
            broadcastRaw(channel, message(event, channel, data), except)

        private fun broadcastRaw(channel: String, text: String, except: WebSocket?) {
            connections.filter { it != except && it.isOpen && it.getAttachment<Socket>()?.channels?.containsKey(channel) == true }
                .forEach { it.send(text) }
        }

        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            val socket = conn.getAttachment<Socket>() ?: return
            socket.channels.keys.toList().forEach { leave(conn, socket, it) }
        }

        override fun onError(conn: WebSocket?, ex: Exception) {
            System.err.println("Pusher stand-in: $ex")
        }

        private fun message(event: String, channel: String?, data: String) = JsonObject().apply {
            addProperty("event", event)
            channel?.let { addProperty("channel", it) }
            addProperty("data", data)
        }.toString()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = ChatStub().start()
            println("Chat stand-in: HTTP ${stub.chatServerUrl}, Pusher ${stub.pusherUrl} (app key ${stub.appKey})")
            Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
            Thread.currentThread().join()
        }
    }
}
