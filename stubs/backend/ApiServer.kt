// Stand-in for the app's backend API, which can't be had here: a small HTTP server on a free port
// of this machine. It answers each path that the repositories call from the request and from what
// it holds: a few apps, the notifications sent to it, and the latest app version.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class ApiServer(private val latestVersion: String = "1.1") {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    val url get() = "http://localhost:${server.address.port}"
    val apps = listOf(
        app("101", "Niyis Fashion", "niyis", "shopify"),
        app("102", "Green Grocer", "grocer", "woocommerce"),
        app("103", "Niyis Kids", "niyiskids", "shopify")
    )
    val notifications = mutableListOf<Map<String, Any?>>()

    private fun app(id: String, name: String, code: String, platform: String) = mapOf(
        "appid" to id, "name" to name, "code" to code, "customer_name" to "$name Ltd",
        "desc" to "$name on the go", "email" to "owner@$code.example", "logo" to "https://$code.example/logo.png",
        "platform" to platform, "website" to "https://$code.example",
        "links" to mapOf("android" to "https://play.example/store/apps/details?id=$code")
    )

    fun start() = apply {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = exchange.requestBody.reader().readText()
        val (status, reply) = when (exchange.requestURI.path) {
            "/v1/apps" -> 200 to apps.filter { app ->
                listOf("name", "code").any { (app[it] as String).contains(query["query"].orEmpty(), true) }
            }
            "/v1/preview" -> apps.find { it["code"] == query["code"] }
                ?.let { 200 to "<h1>${it["name"]}</h1><p>${it["desc"]}</p>" } ?: (404 to "No app ${query["code"]}")
            "/v1/force-update" -> 200 to mapOf(
                "forceUpdate" to isOlder(query["version"].orEmpty(), latestVersion), "latestVersion" to latestVersion
            )
            "/v1/push" -> {
                val sent = gson.fromJson(body, Map::class.java)
                val notification = mapOf("id" to "${notifications.size + 1}", "status" to "sent") + sent.mapKeys { "${it.key}" }
                notifications.add(notification)
                200 to notification.filterKeys { it == "id" || it == "status" }
            }
            "/v1/push/in-app" -> notifications.lastOrNull()?.let { 200 to it } ?: (404 to "No notification sent")
            "/v1/razorpay/checkout" -> {
                val order = gson.fromJson(body, JsonObject::class.java)
                val items = order.getAsJsonArray("line_items").joinToString("") {
                    val item = it.asJsonObject
                    "<li>${item["name"].asString} x ${item["quantity"].asInt} at ${item["price"].asString}</li>"
                }
                200 to mapOf(
                    "status" to "created",
                    "htmlContent" to "<html><body><h1>Pay ${order["amount"].asString} ${order["currency"].asString}</h1>" +
                        "<ul>$items</ul></body></html>"
                )
            }
            "/api/shop-flo-checkoutv2" -> {
                val checkoutId = gson.fromJson(body, JsonObject::class.java)["checkout_id"].asString
                200 to mapOf("data" to mapOf("url" to "$url/checkout/$checkoutId"))
            }
            "/v1/token" -> 200 to mapOf("token" to UUID.randomUUID().toString())
            else -> 404 to "No such path"
        }
        val bytes = (reply as? String ?: gson.toJson(reply)).toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun isOlder(version: String, than: String): Boolean {
        val a = version.split(".").map { it.toIntOrNull() ?: 0 }
        val b = than.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            if (a.getOrElse(i) { 0 } != b.getOrElse(i) { 0 }) return a.getOrElse(i) { 0 } < b.getOrElse(i) { 0 }
        }
        return false
    }
}
