// Stands in for the data behind the outside servers: the three Shopify shops (products, collections, blogs,
// customers, checkouts, orders) and the backend's accounts, balances and games, seeded from stubs/server/data
// and kept in memory. Storefront types are read by graphql-java through these classes' property names.
package localserver

import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

const val CDN = "https://cdn.gacha.example"

/** A Storefront id: base64 of gid://shopify/<Type>/<num>. */
fun gid(type: String, num: Long): String = Base64.getEncoder().encodeToString("gid://shopify/$type/$num".toByteArray())

fun gidNum(id: String?): Long? = runCatching { String(Base64.getDecoder().decode(id)).substringAfterLast('/').toLong() }.getOrNull()

fun media(name: String) = if ('.' in name) "$CDN/media/$name" else "$CDN/images/$name.png"

/**
 * Every amount is formatted to two decimals and labelled USD, while Shopify reports money in the
 * shop's own currency.
 */
fun money(amount: Any) = mapOf("amount" to "%.2f".format(java.util.Locale.US, amount.toString().toDouble()), "currencyCode" to "USD")

fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

fun token(): String = UUID.randomUUID().toString().replace("-", "")

interface Node {
    val id: String
}

/** What connection arguments read: `query` terms and `sortKey`. */
interface Searchable {
    fun field(name: String): String?
    fun sortValue(key: String): Comparable<*>? = null
}

class Image(val originalSrc: String) {
    /**
     * altText is always null in this stub, and transformedSrc returns originalSrc unchanged, so
     * size or crop arguments have no effect, whereas Shopify answers with a resized image URL.
     */
    val altText: String? = null
    val transformedSrc get() = originalSrc
}

class SelectedOption(val name: String, val value: String)

class ProductOption(val name: String = "", val values: List<String> = listOf()) : Node {
    @Transient var num = 0L
    override val id get() = gid("ProductOption", num)
}

class Metafield(val num: Long, val key: String, val value: String) : Node {
    override val id get() = gid("Metafield", num)
    val description: String? = null
}

class ProductVariant(
    val num: Long = 0, val sku: String = "", val price: String = "0", val compareAtPrice: String? = null,
    var stock: Int = 0, val options: List<String> = listOf(), val weight: Double = 0.0, val weightUnit: String = "GRAMS"
) : Node {
    @Transient lateinit var product: Product
    override val id get() = gid("ProductVariant", num)
    val title get() = options.joinToString(" / ")
    val priceV2 get() = money(price)
    val compareAtPriceV2 get() = compareAtPrice?.let { money(it) }
    val availableForSale get() = stock > 0
    val requiresShipping get() = product.shop.main
    val quantityAvailable get() = stock
    val image get() = product.images.firstOrNull()
    val selectedOptions get() = product.options.zip(options) { o, v -> SelectedOption(o.name, v) }
    /**
     * Variant metafields are always an empty list in this stub, whatever is asked for, while
     * Shopify returns those stored on the variant.
     */
    val metafields get() = listOf<Metafield>()
}

class Product(
    val num: Long = 0, val title: String = "", val productType: String = "", val description: String = "",
    val inCollections: List<Long> = listOf(), val tags: List<String> = listOf(), val pictures: List<String> = listOf(),
    val createdAt: String = "", var sold: Int = 0, val options: List<ProductOption> = listOf(),
    val variants: List<ProductVariant> = listOf(), val meta: Map<String, String> = mapOf()
) : Node, Searchable {
    @Transient lateinit var shop: Shop
    override val id get() = gid("Product", num)
    val availableForSale get() = variants.any { it.availableForSale }
    val collections get() = shop.collections.filter { it.num in inCollections }
    val prices get() = variants.map { it.price.toDouble() }
    val priceRange get() = mapOf("minVariantPrice" to money(prices.minOrNull() ?: 0), "maxVariantPrice" to money(prices.maxOrNull() ?: 0))
    val images get() = pictures.map { Image(media(it)) }
    val metafields get() = meta.entries.mapIndexed { i, e -> Metafield(num * 100 + i, e.key, e.value) }

    fun variantBySelectedOptions(env: graphql.schema.DataFetchingEnvironment): ProductVariant? {
        val wanted = env.getArgument<List<Map<String, String>>>("selectedOptions") ?: listOf()
        return variants.firstOrNull { v ->
            wanted.all { w -> v.selectedOptions.any { it.name.equals(w["name"], true) && it.value == w["value"] } }
        }
    }

    override fun field(name: String) = when (name) {
        "title" -> title
        "product_type" -> productType
        "tag" -> tags.joinToString(" ")
        else -> "$title $productType ${tags.joinToString(" ")}"
    }

    override fun sortValue(key: String): Comparable<*> = when (key) {
        "TITLE" -> title
        "BEST_SELLING" -> -sold
        else -> num
    }
}

class Collection(val num: Long = 0, val title: String = "") : Node {
    @Transient lateinit var shop: Shop
    override val id get() = gid("Collection", num)
    val products get() = shop.products.filter { num in it.inCollections }
}

class Blog(val num: Long, val title: String) : Node {
    override val id get() = gid("Blog", num)
}

class Article(
    val num: Long = 0, val blogTitle: String = "", val title: String = "", val publishedAt: String = "",
    val contentHtml: String = "", val excerpt: String = "", val picture: String? = null, val tags: List<String> = listOf()
) : Node, Searchable {
    override val id get() = gid("Article", num)
    val image get() = picture?.let { Image(media(it)) }
    val blog get() = Blog(if (blogTitle == "Events") 1 else 2, blogTitle)
    override fun field(name: String) = if (name == "blog_title") blogTitle else "$title $excerpt"
    override fun sortValue(key: String) = publishedAt
}

class MailingAddress(
    var num: Long = 0, var firstName: String? = null, var lastName: String? = null, var company: String? = null,
    var address1: String? = null, var address2: String? = null, var city: String? = null, var province: String? = null,
    var country: String? = null, var zip: String? = null, var phone: String? = null
) : Node {
    @Transient var provinceCode: String? = null
    override val id get() = gid("MailingAddress", num)
    val name get() = listOfNotNull(firstName, lastName).joinToString(" ")

    fun update(input: Map<String, Any?>, store: Store): MailingAddress {
        input["firstName"]?.let { firstName = it.toString() }
        input["lastName"]?.let { lastName = it.toString() }
        input["address1"]?.let { address1 = it.toString() }
        if (input.containsKey("address2")) address2 = input["address2"]?.toString()
        input["city"]?.let { city = it.toString() }
        input["province"]?.let { province = it.toString() }
        input["country"]?.let { country = it.toString() }
        input["zip"]?.let { zip = it.toString() }
        input["phone"]?.let { phone = it.toString() }
        provinceCode = store.provinceCode(province)
        return this
    }
}

class CheckoutLineItem(val num: Long, val variant: ProductVariant, var quantity: Int) : Node {
    override val id get() = gid("CheckoutLineItem", num)
    val title get() = variant.product.title
    /**
     * customAttributes is always empty, so attributes sent with a line item do not come back as
     * they would from Shopify.
     */
    val customAttributes get() = listOf<Any>()
}

class Checkout(val num: Long, val shop: Shop) : Node {
    var customer: Customer? = null
    var lines = listOf<CheckoutLineItem>()
    var shippingAddress: MailingAddress? = null
    var shippingRate: Map<String, String>? = null
    var completedAt: String? = null
    val createdAt = now()
    override val id get() = gid("Checkout", num)
    /**
     * ready is always true in this stub, while Shopify reports false until its background
     * calculations on the checkout are done; requiresShipping is likewise fixed at true and
     * taxesIncluded at false, whatever the cart or shop.
     */
    val ready get() = true
    val requiresShipping get() = true
    val email get() = customer?.email
    val currencyCode get() = "USD"
    val taxesIncluded get() = false
    val webUrl get() = "https://${shop.domain}/checkouts/$num"
    val lineItems get() = lines
    /**
     * Rates appear only once a shipping address is set, and they are always the same two, whatever
     * the address or cart, while Shopify works them out from the shop's shipping settings.
     */
    val availableShippingRates get() = mapOf("ready" to true, "shippingRates" to shippingAddress?.let { RATES })

    companion object {
        val RATES = listOf(
            mapOf("handle" to "standard", "title" to "Standard", "price" to "0.00"),
            mapOf("handle" to "express", "title" to "Express", "price" to "5.00")
        )
    }
}

class OrderLineItem(val variant: ProductVariant, val quantity: Int) {
    val title get() = variant.product.title
}

class Order(
    val num: Long, val orderNumber: Int, val processedAt: String, val lines: List<OrderLineItem>,
    val shippingAddress: MailingAddress?, val shipping: String, val tracking: List<Map<String, String>>
) : Node, Searchable {
    override val id get() = gid("Order", num)
    val statusUrl get() = "https://gacha.myshopify.example/orders/$num"
    val totalPriceV2 get() = money(lines.sumOf { it.variant.price.toDouble() * it.quantity } + shipping.toDouble())
    val totalShippingPriceV2 get() = money(shipping)
    val successfulFulfillments get() = if (tracking.isEmpty()) listOf() else listOf(mapOf("trackingInfo" to tracking))
    val lineItems get() = lines
    override fun field(name: String) = if (name == "processed_at") processedAt else lines.joinToString(" ") { it.title }
}

/** A seeded order: variant numbers and quantities. */
class SeedOrder(val processedAt: String = "", val lines: Map<String, Int> = mapOf(), val tracking: List<Map<String, String>> = listOf())

/** One account, shared by the storefront (login, addresses, checkouts, orders) and the backend (balances, games). */
class Customer(
    var num: Long = 0, var email: String = "", var password: String? = null, var firstName: String? = null,
    var lastName: String? = null, var tokenBalance: Int = 0, var tokenSpent: Int = 0, var pointsBalance: Int = 0,
    var consecutiveDaysPlayed: Int = 0, var lastPlayDay: String? = null, var purchasedGamesSku: MutableList<String> = mutableListOf(),
    var phoneNumber: String? = null, var locked: Boolean = false, var addresses: MutableList<MailingAddress> = mutableListOf(),
    var seedOrders: List<SeedOrder> = listOf()
) {
    @Transient var failedLogins = 0
    @Transient var social: String? = null
    @Transient var appsFlyerId: String? = null
    @Transient var defaultAddress: MailingAddress? = null
    @Transient var checkouts = mutableListOf<Checkout>()
    @Transient var orders = mutableListOf<Order>()
    @Transient var favorites = mutableListOf<Map<String, String>>()
    @Transient var notifications = mutableListOf<MutableMap<String, Any?>>()
    @Transient var playBonuses = mutableListOf<Map<String, Any>>()
    @Transient var notificationBonuses = mutableListOf<Map<String, Any>>()
    @Transient var pendingPhone: String? = null

    val backendId get() = "u$num"
    val id get() = gid("Customer", num)
    val displayName get() = listOfNotNull(firstName, lastName).joinToString(" ").ifEmpty { email }
    /**
     * acceptsMarketing is always false in this stub, unlike Shopify, which keeps the customer's
     * own choice.
     */
    val acceptsMarketing get() = false
    val phone get() = phoneNumber
    val lastIncompleteCheckout get() = checkouts.lastOrNull { it.completedAt == null }
}

class Shop(
    val domain: String = "", val main: Boolean = false, val collections: List<Collection> = listOf(),
    val products: List<Product> = listOf(), val articles: List<Article> = listOf()
) {
    fun variant(num: Long?) = products.flatMap { it.variants }.firstOrNull { it.num == num }
}

class Odd(val id: Int = 0, val weight: Double = 0.0, val multiplier: Double = 0.0)

class Game(
    val id: Int = 0, val title: String = "", val description: String = "", val tknPlayCost: Int = 0,
    val playable: Boolean = true, val level_id: Int = 1, val images: List<String> = listOf(), val odds: List<Odd> = listOf(),
    val ticketSku: String? = null, val ticketDiamondBonus: String? = null, val startDate: String? = null,
    val endDate: String? = null, val diamondsRequired: String? = null, val accentColor: String? = null
) {
    fun unlockedFor(c: Customer?) = (ticketSku == null || c?.purchasedGamesSku?.contains(ticketSku) == true) &&
        (diamondsRequired == null || (c?.tokenSpent ?: 0) >= diamondsRequired.toInt())
}

/** stubs/server/data/backend.json */
class BackendSeed(
    val metadata: Map<String, Any?> = mapOf(), val categories: List<Map<String, Any?>> = listOf(),
    val searches: List<Map<String, Any?>> = listOf(), val games: List<Game> = listOf(),
    val rewardedVideoAds: Map<String, Any?> = mapOf(), val loginBonuses: List<Int> = listOf(), val referralBonus: Int = 0,
    val smsCode: String = "", val welcomeBonuses: List<Map<String, Any>> = listOf(),
    val welcomeNotifications: List<Map<String, Any?>> = listOf(), val customers: List<Customer> = listOf()
)

class Store(private val dir: File) {
    private fun <T> read(name: String, type: Class<T>): T = gson.fromJson(File(dir, name).readText(), type)

    val shops = listOf("main.json", "diamonds.json", "tickets.json").map { read(it, Shop::class.java) }.associateBy { it.domain }
    val main = shops.values.first { it.main }
    val seed = read("backend.json", BackendSeed::class.java)
    @Suppress("UNCHECKED_CAST")
    val countries = read("countries.json", Map::class.java)["countries"] as List<Map<String, Any?>>
    val customers = mutableListOf<Customer>()
    val tokens = mutableMapOf<String, Customer>()
    val checkouts = mutableListOf<Checkout>()
    val vaultIds = mutableSetOf<String>()
    val payments = mutableMapOf<String, Int>()
    private var lastNum = 900000L
    var orderNumber = 1000
    fun next() = ++lastNum

    init {
        for (shop in shops.values) {
            shop.collections.forEach { it.shop = shop }
            for (p in shop.products) {
                p.shop = shop
                p.options.forEachIndexed { i, o -> o.num = p.num * 10 + i }
                p.variants.forEach { it.product = p }
            }
        }
        for (c in seed.customers) {
            welcome(c)
            c.addresses.forEach { it.provinceCode = provinceCode(it.province) }
            c.defaultAddress = c.addresses.firstOrNull()
            c.seedOrders.forEach { o ->
                val lines = o.lines.map { (v, q) -> OrderLineItem(main.variant(v.toLong())!!, q) }
                c.orders += Order(next(), ++orderNumber, o.processedAt, lines, c.defaultAddress, "0.00", o.tracking)
            }
            customers += c
        }
    }

    /** What every new account starts with: the welcome notifications and bonuses. */
    fun welcome(c: Customer) {
        seed.welcomeNotifications.forEach { notify(c, it) }
        seed.welcomeBonuses.forEach { c.notificationBonuses += it + ("id" to "b${next()}") }
    }

    fun notify(c: Customer, n: Map<String, Any?>) {
        c.notifications.add(0, (n + mapOf("id" to "n${next()}", "customerId" to c.backendId, "createdAt" to now(), "isRead" to false)).toMutableMap())
    }

    fun newCustomer(email: String, password: String?, first: String?, last: String?) = Customer(
        num = next(), email = email, password = password, firstName = first, lastName = last,
        tokenBalance = seed.metadata["welcomeTokens"].toString().toInt()
    ).also { welcome(it); customers += it }

    fun issueToken(c: Customer) = token().also { tokens[it] = c }

    fun newVaultId() = "east-${token()}".also { vaultIds += it }

    fun provinceCode(name: String?) = countries.flatMap { it["provinces"] as List<*> }
        .map { it as Map<*, *> }.firstOrNull { it["name"] == name || it["code"] == name }?.get("code")?.toString()

    fun node(shop: Shop, id: String?): Node? {
        val num = gidNum(id) ?: return null
        val type = runCatching { String(Base64.getDecoder().decode(id)).split('/')[3] }.getOrNull()
        return when (type) {
            "Product" -> shop.products.firstOrNull { it.num == num }
            "Collection" -> shop.collections.firstOrNull { it.num == num }
            "ProductVariant" -> shop.variant(num)
            "Article" -> shop.articles.firstOrNull { it.num == num }
            "Checkout" -> checkouts.firstOrNull { it.num == num && it.shop === shop }
            else -> null
        }
    }
}
