/*
 * Stand-in for the app's backend (https://vpn-service.example/, not available here): a small
 * working replacement of GET /api/android?method=... as API.kt calls it, on okhttp3 MockWebServer.
 * All state is in memory and starts empty; the server list comes from the resource /servers.json.
 * There is no paid path: createPayment only records a payment, and its page takes no payment and
 * never leads to /success. Only test code can make a user subscribed, paid or suspended, by
 * setting the fields of a [Backend.User] in [Backend.users] directly.
 */
package vpn.space.stub.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.InetAddress
import java.time.LocalDate
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class Backend : Dispatcher() {

    /** One user. The mutable fields are for tests; no request of the server makes a user paid. */
    class User(val uid: Int, val token: String, val login: String, val password: String) {
        @Volatile var subscription: Int = 0
        @Volatile var pushToken: String? = null
        /** "yyyy-MM-dd HH:mm:ss" or null, as Tarif.isSuspended reads it. */
        @Volatile var suspendedAt: String? = null
        /** A Google Play plan id (see [plans]) for a paid tariff; null is the free tariff. */
        @Volatile var plan: String? = null
        /** Traffic sums in MB. */
        @Volatile var send: Float = 0f
        @Volatile var recieved: Float = 0f
    }

    class Payment(val id: Int, val uid: Int, val plan: String)

    private class Plan(val id: String, val name: String, val price: String, val days: Long, val limit: Long?)

    private val plans = listOf(
        Plan("monthlyplan", "Premium 1 month", "4.99", 30, null),
        Plan("halfyearlyplan", "Premium 6 months", "19.99", 182, null),
        Plan("yearlyplan", "Premium 1 year", "29.99", 365, null),
    ).associateBy { it.id }
    private val freePlan = Plan("free", "Free", "0", 30, 2048)

    val users: MutableMap<Int, User> = ConcurrentHashMap()
    val payments: Map<Int, Payment> get() = paymentsById
    private val paymentsById = ConcurrentHashMap<Int, Payment>()
    private val nextUid = AtomicInteger(1)
    private val nextPaymentId = AtomicInteger(1)
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val servers: JsonArray = gson.fromJson(
        Backend::class.java.getResourceAsStream("/servers.json")!!.reader().use { it.readText() },
        JsonArray::class.java
    )
    private var server: MockWebServer? = null
    private var baseUrl = ""

    /** Starts on 127.0.0.1 at a free port and returns the base url, e.g. "http://127.0.0.1:PORT/". */
    fun start(): String {
        val s = MockWebServer()
        s.dispatcher = this
        s.start(InetAddress.getByName("127.0.0.1"), 0)
        server = s
        baseUrl = "http://127.0.0.1:${s.port}/"
        return baseUrl
    }

    /** Stops the server. MockWebServer calls this too when it stops, so it is re-entrant. */
    override fun shutdown() {
        val s = server ?: return
        server = null
        s.shutdown()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath
        if (request.method == "GET" && path.startsWith("/pay/")) return payPage(path.removePrefix("/pay/"))
        if (request.method != "GET" || path != "/api/android") return MockResponse().setResponseCode(404)
        val q = { name: String -> url.queryParameter(name) }
        val user = q("UID")?.toIntOrNull()?.let { users[it] }
        return when (q("method")) {
            "auth" -> auth(q("token"))
            "getUserUid" -> user?.let { ok() } ?: noUser()
            "servers" -> json(mapOf("data" to servers))
            "server" -> ovpn(q("ip"))
            "tarif" -> user?.let { ok(tarif(it)) } ?: noUser()
            "createPayment" -> user?.let { createPayment(it, q("google_play_id"), q("locale")) } ?: noUser()
            "unsubscribe" -> user?.let { it.subscription = 0; ok() } ?: noUser()
            "firebaseTokenUpdate" -> user?.let {
                val token = q("token")
                if (token.isNullOrBlank()) fail("token is required") else { it.pushToken = token; ok() }
            } ?: noUser()
            "stat" -> user?.let { ok(mapOf("send" to it.send, "recieved" to it.recieved)) } ?: noUser()
            else -> MockResponse().setResponseCode(400).setBody("unknown method")
        }
    }

    private fun auth(token: String?): MockResponse {
        if (token.isNullOrBlank()) return fail("token is required")
        val (user, existed) = synchronized(users) {
            val old = users.values.firstOrNull { it.token == token }
            if (old != null) old to true
            else {
                val uid = nextUid.getAndIncrement()
                val pass = java.util.UUID.randomUUID().toString().take(12)
                User(uid, token, "user$uid", pass).also { users[uid] = it } to false
            }
        }
        return ok(mapOf("login" to user.login, "password" to user.password, "uid" to user.uid,
            "exist" to if (existed) 1 else 0))
    }

    private fun ovpn(ip: String?): MockResponse {
        val known = servers.any { (it as JsonObject).get("ip").asString == ip }
        if (ip == null || !known) return MockResponse().setResponseCode(404).setBody("unknown server")
        val config = "client\ndev tun\nproto udp\nremote $ip 1194\nresolv-retry infinite\nnobind\n" +
            "persist-key\npersist-tun\nremote-cert-tls server\ncipher AES-256-GCM\nverb 3\n"
        return json(mapOf("data" to Base64.getEncoder().encodeToString(config.toByteArray())))
    }

    private fun tarif(user: User): Map<String, Any?> {
        val plan = user.plan?.let { plans[it] } ?: freePlan
        val paid = plan !== freePlan
        return mapOf(
            "tp_name" to if (paid) "Premium" else "Free",
            "tp_id" to if (paid) "premium" else "free",
            "uid" to user.uid,
            "expire" to LocalDate.now().plusDays(plan.days).toString(),
            "suspended_at" to user.suspendedAt,
            "monthly_trafic_usage" to user.send + user.recieved,
            "tp_params" to mapOf(
                "id" to plan.id,
                "google_play_id" to if (paid) plan.id else null,
                "price" to plan.price,
                "currency_id" to "USD",
                "name" to plan.name,
                "description" to if (paid) "Unlimited traffic, all servers" else "Free servers, limited traffic",
                "expiration_days" to plan.days,
                "trafic_limit" to plan.limit,
            ),
            "subscription" to user.subscription,
        )
    }

    private fun createPayment(user: User, planId: String?, locale: String?): MockResponse {
        if (planId == null || planId !in plans) return fail("unknown plan: $planId")
        val id = nextPaymentId.getAndIncrement()
        paymentsById[id] = Payment(id, user.uid, planId)
        val web = locale?.startsWith("ru") == true
        return ok(mapOf(
            "payment_id" to id.toString(),
            "payment_service" to if (web) "web" else "google_play",
            "payment_url" to if (web) "${baseUrl}pay/$id" else null,
        ))
    }

    private fun payPage(id: String): MockResponse {
        val payment = id.toIntOrNull()?.let { paymentsById[it] }
            ?: return MockResponse().setResponseCode(404).setBody("unknown payment")
        val html = "<!DOCTYPE html><html><head><title>Payment ${payment.id}</title></head><body>" +
            "<h1>Payment ${payment.id}</h1><p>Plan ${payment.plan} for user ${payment.uid}.</p>" +
            "<p>This is a stand-in backend: it takes no payment.</p></body></html>"
        return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html)
    }

    private fun ok(data: Any? = null): MockResponse =
        json(if (data == null) mapOf("status" to "ok") else mapOf("status" to "ok", "data" to data))

    private fun fail(message: String) = json(mapOf("status" to "error", "message" to message))

    private fun noUser() = fail("unknown uid")

    private fun json(body: Any): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
}
