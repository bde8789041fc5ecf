// Stands in for every outside server the app calls by name: the REST backend (api.*.example/v1), the three
// Shopify storefronts (/api/graphql), the card vault, the merchant's countries.json, Algolia and the image CDN.
// One HTTPS server on 127.0.0.1:443 (LocalServer.start() runs it in a child JVM, main() in this one);
// stubs/server/hosts sends the names here and make-cert.sh makes its certificate.
package localserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonSerializer
import com.google.gson.ToNumberPolicy
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlin.system.exitProcess

/** Gson for requests, seed files and answers; lists are written by hand (Gson 2.8 cannot build JDK-internal lists on Java 17). */
fun gsonBuilder(): GsonBuilder = GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
    .registerTypeHierarchyAdapter(Iterable::class.java, JsonSerializer<Iterable<*>> { list, _, context ->
        JsonArray().apply { list.forEach { add(context.serialize(it)) } }
    })

val gson: Gson = gsonBuilder().create()

/** A request, with its path split into decoded segments (ids may hold an encoded '/'). */
class Req(val ex: HttpExchange) {
    val method: String = ex.requestMethod
    val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
    val path: String = ex.requestURI.rawPath
    val segments = path.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
    val params = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    val body: String by lazy { ex.requestBody.readBytes().toString(Charsets.UTF_8) }
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    @Suppress("UNCHECKED_CAST")
    fun json(): Map<String, Any?> = (gson.fromJson(body, Map::class.java) as Map<String, Any?>?) ?: emptyMap()
}

/** An answer other than 200; the body is sent as JSON. */
class HttpError(val status: Int, val body: Any) : Exception(body.toString())

object LocalServer {
    const val PASSWORD = "changeit"

    /**
     * Starts the server once per JVM, in a JVM of its own: Robolectric puts Conscrypt first among the security
     * providers, and the JDK's TLS server fails beside it. The flag is a system property because each
     * Robolectric sandbox loads this class again. The child ends when this JVM does. Checkouts built side by
     * side share the port: a server this JVM does not trust (another key) is waited out.
     */
    @JvmStatic
    @Synchronized
    fun start() {
        if (System.getProperty("localserver.started") != null) return
        val until = System.currentTimeMillis() + 900_000
        while (System.currentTimeMillis() < until) {
            if (listening()) {
                if (trusted()) {
                    System.setProperty("localserver.started", "true")
                    return
                }
                Thread.sleep(500)
                continue
            }
            val java = File(System.getProperty("java.home"), "bin/java").path
            val child = ProcessBuilder(java, "-Xmx256m", "-cp", System.getProperty("java.class.path"), LocalServer::class.java.name, "--child")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start()
            Runtime.getRuntime().addShutdownHook(Thread { child.destroy() })
            while (child.isAlive && !listening() && System.currentTimeMillis() < until) Thread.sleep(100)
            check(child.isAlive || listening()) { "the local server stopped with exit code ${child.exitValue()}" }
        }
        error("the local server did not start")
    }

    private fun trusted() = try {
        (SSLSocketFactory.getDefault().createSocket("127.0.0.1", 443) as SSLSocket).use { it.soTimeout = 5000; it.startHandshake() }
        true
    } catch (e: IOException) {
        false
    }

    private fun listening() = try {
        Socket(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), 443).close()
        true
    } catch (e: IOException) {
        false
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val store = Store(File("stubs/server/data"))
        val routes = Routes(store)
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream("target/server/keystore.p12").use { keys.load(it, PASSWORD.toCharArray()) }
        val kmf = KeyManagerFactory.getInstance("SunX509").apply { init(keys, PASSWORD.toCharArray()) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), 443), 50)
        s.httpsConfigurator = HttpsConfigurator(ssl)
        s.createContext("/") { ex -> routes.handle(Req(ex)) }
        s.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        s.start()
        println("local server on https://127.0.0.1:443")
        if ("--child" in args) {
            while (System.`in`.read() >= 0) continue
            exitProcess(0)
        }
    }
}

/** Sends each request to the server it was meant for. */
class Routes(private val store: Store) {
    private val backend = Backend(store)
    private val storefront = Storefront(store)
    private val search = Search(store)

    fun handle(r: Req) {
        var type = "application/json; charset=utf-8"
        val (status, bytes) = try {
            val answer: Any = synchronized(store) {
                when {
                    r.segments.firstOrNull() == "v1" -> backend.handle(r)
                    r.path == "/api/graphql" -> storefront.handle(r)
                    r.path.startsWith("/1/indexes/") -> search.handle(r)
                    r.path == "/sessions" && r.method == "POST" -> vault(r)
                    r.path == "/admin/api/2019-10/countries.json" -> countries(r)
                    r.segments.firstOrNull() == "images" || r.segments.firstOrNull() == "media" -> {
                        type = Media.type(r.path)
                        Media.bytes(r.path)
                    }
                    else -> throw HttpError(404, mapOf("errors" to "Not Found"))
                }
            }
            200 to (answer as? ByteArray ?: gson.toJson(answer).toByteArray())
        } catch (e: HttpError) {
            e.status to gson.toJson(e.body).toByteArray()
        } catch (e: Exception) {
            500 to gson.toJson(mapOf("message" to e.toString())).toByteArray()
        }
        r.ex.responseHeaders.add("Content-Type", type)
        r.ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        r.ex.responseBody.use { it.write(bytes) }
    }

    /** Shopify's card vault: a card with a valid number and a future expiry gets a session id. */
    private fun vault(r: Req): Any {
        @Suppress("UNCHECKED_CAST")
        val card = r.json()["credit_card"] as? Map<String, Any?> ?: emptyMap()
        val number = card["number"]?.toString()?.filter { it.isDigit() } ?: ""
        val luhn = number.reversed().mapIndexed { i, c -> (c - '0').let { if (i % 2 == 1) (it * 2).let { d -> d / 10 + d % 10 } else it } }.sum()
        val month = card["month"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        val year = card["year"]?.toString()?.toDoubleOrNull()?.toInt()?.let { if (it < 100) it + 2000 else it } ?: 0
        val now = java.time.YearMonth.now()
        val errors = mutableMapOf<String, List<String>>()
        if (number.length < 12 || luhn % 10 != 0) errors["number"] = listOf("is not a valid credit card number")
        if (month !in 1..12 || java.time.YearMonth.of(year.coerceAtLeast(1), month.coerceIn(1, 12)) < now) errors["year"] = listOf("expired")
        if (errors.isNotEmpty()) throw HttpError(422, mapOf("errors" to errors))
        return mapOf("id" to store.newVaultId())
    }

    /** The merchant's Admin API: it wants an access token. */
    private fun countries(r: Req): Any {
        if (r.header("X-Shopify-Access-Token").isNullOrBlank() && r.header("Authorization").isNullOrBlank()) {
            throw HttpError(401, mapOf("errors" to "[API] Invalid API key or access token (unrecognized login or wrong password)"))
        }
        return mapOf("countries" to store.countries)
    }
}
