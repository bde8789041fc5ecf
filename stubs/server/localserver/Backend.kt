// Stands in for the app's REST backend, https://api.{gacha,service,backend,shop-backend}.example/v1/: accounts
// (it trusts the storefront customer access token sent as "Authorization: Bearer …"), balances, games, favorites,
// phone verification, notifications, bonuses, payments, searches and the checkout that turns a cart into an order.
// Errors are FeathersJS-shaped: {name, message, code, className, data?, errors}.
package localserver

import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Random
import kotlin.math.roundToInt

fun apiError(code: Int, message: String, details: List<Map<String, Any>>? = null): HttpError {
    val name = mapOf(400 to "BadRequest", 401 to "NotAuthenticated", 403 to "Forbidden", 404 to "NotFound", 409 to "Conflict")[code]!!
    val head = mapOf("name" to name, "message" to message, "code" to code, "className" to name.replace(Regex("(?<=[a-z])(?=[A-Z])"), "-").lowercase())
    val data = details?.let { mapOf("data" to head + ("data" to it)) } ?: mapOf()
    return HttpError(code, head + data + ("errors" to mapOf<String, Any>()))
}

class Backend(private val store: Store) {
    private val random = Random(7)
    private val referred = mutableSetOf<String>()

    fun handle(r: Req): Any {
        val s = r.segments.drop(1)
        val token = r.header("Authorization")?.removePrefix("Bearer")?.trim()
        val customer = token?.let { store.tokens[it] }
        fun me() = (customer ?: throw apiError(401, "Not authenticated")).also { if (it.locked) throw apiError(403, "Account locked") }

        if (s.size == 3 && s[0] == "customers" && s[1] == "favorites") return favorite(r.method, me(), s[2])
        if (s.size == 3 && s[0] == "games" && s[2] == "play" && r.method == "POST") return play(me(), s[1])
        return when (r.method + " " + s.joinToString("/")) {
            "GET customers/me" -> user(me(), token)
            "GET customers/favorites" -> me().favorites
            "GET metadata" -> store.seed.metadata
            "GET customers/rewarded-video-ads" -> store.seed.rewardedVideoAds
            "POST customers/rewarded-video-ads" -> videoReward(me(), r.json(), token)
            "POST customers/verify/request" -> verifyRequest(me(), r.json())
            "POST customers/verify" -> verify(me(), r.json())
            "POST customers/referral" -> referral(r.json())
            "PUT customers/bonus/claim-all" -> claimAll(me(), r.params["type"], token)
            "GET categories" -> store.seed.categories
            "GET games/me" -> store.seed.games.map { game(it, customer) }
            "GET notifications" -> page(me().notifications, r.params["limit"], r.params["skip"])
            "PATCH notifications/read-all" -> me().notifications.onEach { it["isRead"] = true }.let { mapOf("success" to true) }
            "POST payments" -> pay(me(), r.json())
            "GET searches" -> page(store.seed.searches, r.params["\$limit"], r.params["\$skip"])
            "POST checkout" -> checkout(me(), r.json())
            "POST auth/shopify" -> user(me().also { c -> r.json()["destinationId"]?.let { c.appsFlyerId = it.toString() } }, token)
            "POST auth/social" -> socialAuth(r.json())
            else -> throw apiError(404, "Page not found")
        }
    }

    private fun page(list: List<Any>, limit: String?, skip: String?): Map<String, Any> {
        val l = limit?.toIntOrNull() ?: 50
        val k = skip?.toIntOrNull() ?: 0
        return mapOf("data" to list.drop(k).take(l), "limit" to l, "skip" to k, "total" to list.size)
    }

    /** UserDto; accessTokens holds the token the caller uses (or was just given). */
    private fun user(c: Customer, token: String?) = mapOf(
        "id" to c.backendId, "shopifyId" to c.id, "tokenBalance" to c.tokenBalance, "tokenSpent" to c.tokenSpent,
        "pointsBalance" to c.pointsBalance, "name" to c.firstName, "lastName" to c.lastName, "email" to c.email,
        "accessTokens" to listOfNotNull(token).map {
            mapOf(
                "token" to it, "type" to "shopify", "customerId" to c.backendId, "lastValidatedDate" to now(),
                "expirationDate" to Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString()
            )
        },
        "consecutiveDaysPlayed" to c.consecutiveDaysPlayed, "unclaimedPlayBonuses" to c.playBonuses,
        "unclaimedNotificationBonuses" to c.notificationBonuses, "purchasedGamesSku" to c.purchasedGamesSku,
        "phoneVerified" to (c.phoneNumber != null), "phoneNumber" to c.phoneNumber
    )

    private fun game(g: Game, c: Customer?) = mapOf(
        "id" to g.id, "tknPlayCost" to g.tknPlayCost, "title" to g.title, "description" to g.description,
        "playable" to g.playable, "level_id" to g.level_id, "images" to g.images.map { media(it) },
        "odds" to g.odds.map { mapOf("id" to it.id, "game_id" to g.id, "weight" to it.weight, "multiplier" to it.multiplier) },
        "isUnlockedForUser" to g.unlockedFor(c), "ticketSku" to g.ticketSku, "ticketDiamondBonus" to g.ticketDiamondBonus,
        "startDate" to g.startDate, "endDate" to g.endDate, "diamondsRequired" to g.diamondsRequired, "accentColor" to g.accentColor
    )

    private fun favorite(method: String, c: Customer, productId: String): Any {
        val found = c.favorites.filter { it["productId"] == productId }
        return when (method) {
            "GET" -> found
            "POST" -> found.firstOrNull() ?: run {
                if (store.node(store.main, productId) !is Product) throw apiError(404, "No product with id $productId")
                mapOf("id" to "f${store.next()}", "productId" to productId, "customerId" to c.backendId).also { c.favorites += it }
            }
            "DELETE" -> found.firstOrNull()?.also { c.favorites.remove(it) } ?: throw apiError(404, "No favorite with id $productId")
            else -> throw apiError(404, "Page not found")
        }
    }

    /** A play spends the cost in diamonds and wins cost × the multiplier of an odd drawn by weight, in points. */
    private fun play(c: Customer, id: String): Any {
        val game = store.seed.games.firstOrNull { it.id.toString() == id } ?: throw apiError(404, "No game with id $id")
        if (!game.unlockedFor(c)) throw apiError(403, "Game is locked")
        if (c.tokenBalance < game.tknPlayCost) throw apiError(400, "Not enough diamonds")
        val locked = store.seed.games.filter { !it.unlockedFor(c) }
        var draw = random.nextDouble() * game.odds.sumOf { it.weight }
        val odd = game.odds.firstOrNull { draw -= it.weight; draw < 0 } ?: game.odds.last()
        val output = (game.tknPlayCost * odd.multiplier).roundToInt()
        c.tokenBalance -= game.tknPlayCost
        c.tokenSpent += game.tknPlayCost
        c.pointsBalance += output
        val today = LocalDate.now()
        val last = c.lastPlayDay?.let { LocalDate.parse(it) }
        if (last != today) {
            c.consecutiveDaysPlayed = if (last == today.minusDays(1)) c.consecutiveDaysPlayed + 1 else 1
            c.lastPlayDay = today.toString()
            val amounts = store.seed.loginBonuses
            c.playBonuses += mapOf("id" to "p${store.next()}", "day" to c.consecutiveDaysPlayed, "amount" to amounts[(c.consecutiveDaysPlayed - 1) % amounts.size])
        }
        return mapOf(
            "id" to store.next(), "type" to "PLAY", "input" to game.tknPlayCost, "output" to output, "createdAt" to now(),
            "customerId" to c.backendId, "unlockedGames" to locked.filter { it.unlockedFor(c) }.map { game(it, c) }, "user" to user(c, null)
        )
    }

    private fun claimAll(c: Customer, type: String?, token: String?): Any {
        val bonuses = when (type) {
            "LOGIN" -> c.playBonuses
            "NOTIFICATION" -> c.notificationBonuses
            else -> throw apiError(400, "type must be LOGIN or NOTIFICATION")
        }
        c.tokenBalance += bonuses.sumOf { (it["amount"] as Number).toInt() }
        bonuses.clear()
        return user(c, token)
    }

    private fun videoReward(c: Customer, body: Map<String, Any?>, token: String?): Any {
        val reward = (body["reward"] as? Number)?.toInt() ?: 0
        @Suppress("UNCHECKED_CAST")
        val most = (store.seed.rewardedVideoAds["ads"] as List<Map<String, Any?>>).maxOf { (it["reward"] as Number).toInt() }
        if (reward !in 1..most) throw apiError(400, "reward must be between 1 and $most")
        c.tokenBalance += reward
        return user(c, token)
    }

    private fun phone(value: Any?): String? {
        val text = value?.toString()?.filter { it.isDigit() || it == '+' } ?: return null
        val digits = text.filter { it.isDigit() }
        return if (digits.length in 8..15 && text.lastIndexOf('+') <= 0) "+$digits" else null
    }

    /** Sends the code (the seed's smsCode) to a valid number that no other account holds. */
    private fun verifyRequest(c: Customer, body: Map<String, Any?>): Any {
        val number = phone(body["phone_number"]) ?: throw apiError(400, "Invalid phone number")
        if (store.customers.any { it !== c && it.phoneNumber == number }) throw apiError(409, "phone_number is existing")
        c.pendingPhone = number
        return mapOf("phone_number" to number, "verification_sid" to "VE${token()}")
    }

    private fun verify(c: Customer, body: Map<String, Any?>): Any {
        val number = phone(body["phone_number"])
        if (number == null || number != c.pendingPhone) throw apiError(404, "No verification pending for this phone number")
        if (body["code"]?.toString() != store.seed.smsCode) return mapOf("status" to "pending")
        c.phoneNumber = number
        c.pendingPhone = null
        return mapOf("status" to "approved")
    }

    /** A Google Play purchase of a diamonds or tickets product: its value in diamonds, and a ticket unlocks its game. */
    private fun pay(c: Customer, body: Map<String, Any?>): Any {
        val purchase = body["purchaseToken"]?.toString() ?: throw apiError(400, "purchaseToken is required")
        store.payments[purchase]?.let { return mapOf("id" to it) }
        val sku = body["productId"]?.toString()
        val product = store.shops.values.filter { !it.main }.flatMap { it.products }.firstOrNull { it.variants.first().sku == sku }
            ?: throw apiError(404, "No product with SKU $sku")
        c.tokenBalance += product.variants.first().options.first().toInt()
        if (store.seed.games.any { it.ticketSku == sku } && sku !in c.purchasedGamesSku) c.purchasedGamesSku += sku!!
        return mapOf("id" to store.next().toInt().also { store.payments[purchase] = it })
    }

    /**
     * Completes the customer's storefront checkout: paid by a vaulted card or Google Pay, every line in stock
     * (else 400 with data.data[i].field = ["lineItems", "<index>", "quantity"]), the points (round(price /
     * pntToUsdFx) a unit) taken from the balance. The checkout becomes an order.
     */
    private fun checkout(c: Customer, body: Map<String, Any?>): Any {
        val checkout = store.checkouts.firstOrNull { it.id == body["checkoutId"] && it.customer === c }
            ?: throw apiError(404, "No checkout with id ${body["checkoutId"]}")
        if (checkout.completedAt != null) throw apiError(400, "Checkout is already completed")
        if (checkout.lines.isEmpty()) throw apiError(400, "The cart is empty")
        val payment = body["payment"] as? Map<*, *> ?: throw apiError(400, "payment is required")
        val paid = payment["vaultId"] in store.vaultIds || (payment["type"] == "googlePay" && payment["paymentData"] != null)
        if (!paid) throw apiError(400, "Payment was declined")
        if (payment["billingAddress"] !is Map<*, *>) throw apiError(400, "billingAddress is required")
        val address = checkout.shippingAddress ?: throw apiError(400, "Shipping address is missing")
        val short = checkout.lines.mapIndexedNotNull { i, line ->
            if (line.quantity <= line.variant.stock) null
            else mapOf("code" to "NOT_ENOUGH_IN_STOCK", "field" to listOf("lineItems", "$i", "quantity"), "message" to "${line.title} is out of stock")
        }
        if (short.isNotEmpty()) throw apiError(400, "Some items are out of stock", short)
        val rate = store.seed.metadata["pntToUsdFx"].toString().toDouble()
        val points = checkout.lines.sumOf { (it.variant.price.toDouble() / rate).roundToInt() * it.quantity }
        if (c.pointsBalance < points) throw apiError(400, "Not enough points")
        c.pointsBalance -= points
        checkout.lines.forEach { it.variant.stock -= it.quantity; it.variant.product.sold += it.quantity }
        checkout.completedAt = now()
        val shipping = (checkout.shippingRate ?: Checkout.RATES.first())["price"]!!
        val order = Order(store.next(), ++store.orderNumber, now(), checkout.lines.map { OrderLineItem(it.variant, it.quantity) }, address, shipping, listOf())
        c.orders += order
        return mapOf("success" to true, "message" to "Order #${order.orderNumber} placed")
    }

    /** Facebook or Google sign-in: the same credential finds the same account, a new one makes an account. */
    private fun socialAuth(body: Map<String, Any?>): Any {
        val type = body["type"]?.toString()?.uppercase()
        if (type != "FACEBOOK" && type != "GOOGLE") throw apiError(400, "type must be FACEBOOK or GOOGLE")
        val credential = (body["accessToken"] ?: body["authCode"])?.toString()?.trim()
        if (credential.isNullOrEmpty()) throw apiError(401, "Invalid $type credentials")
        val key = "$type:$credential"
        val c = store.customers.firstOrNull { it.social == key }
            ?: store.newCustomer("${type.lowercase()}.${store.next()}@social.example", null, type.lowercase().replaceFirstChar { it.uppercase() }, "Player")
                .also { it.social = key }
        if (c.locked) throw apiError(403, "Account locked")
        body["destinationId"]?.let { c.appsFlyerId = it.toString() }
        return user(c, store.issueToken(c))
    }

    /** The inviter gets the referral bonus once per invited install. */
    private fun referral(body: Map<String, Any?>): Any {
        val inviter = store.customers.firstOrNull { it.backendId == body["inviterId"] } ?: throw apiError(404, "No customer with id ${body["inviterId"]}")
        val install = body["destinationId"]?.toString() ?: throw apiError(400, "destinationId is required")
        if (!referred.add(install)) throw apiError(409, "This install was already referred")
        val bonus = store.seed.referralBonus
        inviter.notificationBonuses += mapOf("id" to "b${store.next()}", "title" to "A friend joined", "amount" to bonus)
        store.notify(inviter, mapOf("title" to "A friend joined", "message" to "You earned $bonus diamonds", "type" to "REFERRAL"))
        return mapOf("success" to true)
    }
}
