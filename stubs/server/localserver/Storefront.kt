// Stands in for the Shopify Storefront GraphQL endpoint (POST https://<shop domain>/api/graphql with the
// X-Shopify-Storefront-Access-Token header) of the app's three shops. graphql-java answers the query text
// over stubs/server/storefront.graphqls; each field is read from the Store classes by its name.
package localserver

import graphql.ExecutionInput
import graphql.GraphQL
import graphql.GraphQLContext
import graphql.execution.CoercedVariables
import graphql.language.StringValue
import graphql.language.Value
import graphql.schema.Coercing
import graphql.schema.DataFetcher
import graphql.schema.DataFetchingEnvironment
import graphql.schema.GraphQLScalarType
import graphql.schema.PropertyDataFetcher
import graphql.schema.TypeResolver
import graphql.schema.idl.FieldWiringEnvironment
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import graphql.schema.idl.TypeUtil
import graphql.schema.idl.WiringFactory
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.Base64
import java.util.Locale

class Storefront(private val store: Store) {
    private val json = gsonBuilder().serializeNulls().create()

    private val graphQL: GraphQL = run {
        val text = object : Coercing<Any, Any> {
            override fun serialize(value: Any, context: GraphQLContext, locale: Locale) = value.toString()
            override fun parseValue(input: Any, context: GraphQLContext, locale: Locale) = input
            override fun parseLiteral(input: Value<*>, variables: CoercedVariables, context: GraphQLContext, locale: Locale): Any =
                (input as? StringValue)?.value ?: input.toString()
        }
        val wiring = RuntimeWiring.newRuntimeWiring().wiringFactory(Fields)
            .type("Node") { it.typeResolver(TypeResolver { env -> env.schema.getObjectType(env.getObject<Any>().javaClass.simpleName) }) }
        listOf("DateTime", "Decimal", "HTML", "Money", "URL").forEach {
            wiring.scalar(GraphQLScalarType.newScalar().name(it).coercing(text).build())
        }
        val types = SchemaParser().parse(File("stubs/server/storefront.graphqls"))
        GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(types, wiring.build())).build()
    }

    fun handle(r: Req): ByteArray {
        val shop = store.shops[r.host] ?: throw HttpError(404, mapOf("errors" to "Not Found"))
        if (r.header("X-Shopify-Storefront-Access-Token").isNullOrBlank()) {
            throw HttpError(401, mapOf("errors" to "[API] Invalid API key or access token (unrecognized login or wrong password)"))
        }
        val isJson = r.header("Content-Type")?.contains("json") == true
        val query = if (isJson) r.json()["query"]?.toString() ?: "" else r.body
        @Suppress("UNCHECKED_CAST")
        val variables = (if (isJson) r.json()["variables"] as? Map<String, Any?> else null) ?: emptyMap()
        val input = ExecutionInput.newExecutionInput().query(query).variables(variables).root(Root(shop, store)).build()
        return json.toJson(graphQL.execute(input).toSpecification()).toByteArray()
    }
}

/**
 * Every field: a method `name(DataFetchingEnvironment)` of the source object when there is one, else its
 * property; lists under a `…Connection` type are paged with `first`/`after`, filtered by `query`, sorted by
 * `sortKey` and turned round by `reverse`.
 */
object Fields : WiringFactory {
    override fun getDefaultDataFetcher(env: FieldWiringEnvironment): DataFetcher<*> {
        val name = env.fieldDefinition.name
        val paged = TypeUtil.unwrapAll(env.fieldDefinition.type).name.endsWith("Connection")
        val property = PropertyDataFetcher.fetching<Any>(name)
        return DataFetcher { e ->
            val source = e.getSource<Any>()
            val method = source?.javaClass?.methods?.firstOrNull {
                it.name == name && it.parameterTypes.contentEquals(arrayOf(DataFetchingEnvironment::class.java))
            }
            val value = try {
                if (method != null) method.invoke(source, e) else property.get(e)
            } catch (x: InvocationTargetException) {
                throw x.targetException
            }
            if (paged && value is List<*>) connection(value, e) else value
        }
    }

    private fun cursor(i: Int) = Base64.getEncoder().encodeToString("cursor:$i".toByteArray())

    private fun connection(items: List<*>, e: DataFetchingEnvironment): Map<String, Any> {
        var list = items
        // All terms must match, as an AND. Shopify's search syntax also has OR, NOT and wildcard
        // terms, which this stub reads as plain words.
        e.getArgument<String>("query")?.let { q -> list = list.filter { it is Searchable && matches(it, q) } }
        e.getArgument<String>("sortKey")?.let { k -> list = list.sortedWith(compareBy<Any?> { (it as Searchable).sortValue(k) }) }
        if (e.getArgument<Boolean>("reverse") == true) list = list.reversed()
        // Only forward paging with first and after is served. Shopify connections also take last
        // and before, which this stub ignores.
        val start = e.getArgument<String>("after")?.let { a ->
            runCatching { String(Base64.getDecoder().decode(a)).removePrefix("cursor:").toInt() + 1 }.getOrNull()
        } ?: 0
        val end = minOf(list.size, start + (e.getArgument<Int>("first") ?: list.size))
        val page = if (start < end) list.subList(start, end) else listOf()
        return mapOf(
            "edges" to page.mapIndexed { i, node -> mapOf("cursor" to cursor(start + i), "node" to node) },
            "pageInfo" to mapOf("hasNextPage" to (end < list.size))
        )
    }

    /** Shopify search syntax, as the app writes it: `blog_title:News`, `processed_at:>=…`, or plain words. */
    private fun matches(item: Searchable, query: String) = query.split(' ').filter { it.isNotBlank() }.all { term ->
        if (':' !in term) return@all item.field("")?.contains(term, true) == true
        val actual = item.field(term.substringBefore(':')) ?: return@all false
        val v = term.substringAfter(':').trim('"')
        when {
            v.startsWith(">=") -> actual >= v.drop(2)
            v.startsWith("<=") -> actual <= v.drop(2)
            v.startsWith(">") -> actual > v.drop(1)
            v.startsWith("<") -> actual < v.drop(1)
            else -> actual.equals(v, true)
        }
    }
}

/** QueryRoot and Mutation of one shop. */
@Suppress("unused")
class Root(private val shop: Shop, private val store: Store) {
    private val emailFormat = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    private fun err(field: List<String>, message: String) = listOf(mapOf("field" to field, "message" to message))
    private fun <T> DataFetchingEnvironment.arg(name: String): T = getArgument<T>(name)!!
    private fun checkout(id: String) = store.checkouts.firstOrNull { it.id == id && it.shop === shop }

    val articles get() = shop.articles
    val collections get() = shop.collections
    val products get() = shop.products
    fun customer(e: DataFetchingEnvironment) = store.tokens[e.arg<String>("customerAccessToken")]
    fun node(e: DataFetchingEnvironment) = store.node(shop, e.arg("id"))
    fun nodes(e: DataFetchingEnvironment) = e.arg<List<String>>("ids").map { store.node(shop, it) }

    fun customerCreate(e: DataFetchingEnvironment): Map<String, Any?> {
        val input = e.arg<Map<String, Any?>>("input")
        val email = input["email"].toString().trim()
        val password = input["password"].toString()
        val errors = when {
            !emailFormat.matches(email) -> err(listOf("input", "email"), "Email is invalid")
            store.customers.any { it.email.equals(email, true) } -> err(listOf("input", "email"), "Email has already been taken")
            password.length < 5 -> err(listOf("input", "password"), "Password is too short (minimum is 5 characters)")
            else -> listOf()
        }
        if (errors.isNotEmpty()) return mapOf("customerUserErrors" to errors)
        val customer = store.newCustomer(email, password, input["firstName"]?.toString(), input["lastName"]?.toString())
        return mapOf("customer" to customer, "customerUserErrors" to errors)
    }

    /** Five wrong passwords in a row lock the account (the backend then answers 403). */
    fun customerAccessTokenCreate(e: DataFetchingEnvironment): Map<String, Any?> {
        val input = e.arg<Map<String, Any?>>("input")
        val customer = store.customers.firstOrNull { it.email.equals(input["email"].toString().trim(), true) }
        if (customer == null || customer.password == null || customer.password != input["password"]) {
            customer?.let { if (++it.failedLogins >= 5) it.locked = true }
            return mapOf("userErrors" to err(listOf("input"), "Unidentified customer"))
        }
        customer.failedLogins = 0
        return mapOf("customerAccessToken" to mapOf("accessToken" to store.issueToken(customer)), "userErrors" to listOf<Any>())
    }

    /** A new password ends every session and hands out a new token. */
    fun customerUpdate(e: DataFetchingEnvironment): Map<String, Any?> {
        val customer = store.tokens[e.arg<String>("customerAccessToken")]
            ?: return mapOf("customerUserErrors" to err(listOf("customerAccessToken"), "Customer access token is invalid"))
        val input = e.arg<Map<String, Any?>>("customer")
        val password = input["password"]?.toString()
        if (password != null && password.length < 5) {
            return mapOf("customerUserErrors" to err(listOf("customer", "password"), "Password is too short (minimum is 5 characters)"))
        }
        input["firstName"]?.let { customer.firstName = it.toString() }
        input["lastName"]?.let { customer.lastName = it.toString() }
        var accessToken: Map<String, String>? = null
        if (password != null) {
            customer.password = password
            store.tokens.values.removeIf { it === customer }
            accessToken = mapOf("accessToken" to store.issueToken(customer))
        }
        return mapOf("customer" to customer, "customerAccessToken" to accessToken, "customerUserErrors" to listOf<Any>())
    }

    fun customerRecover(e: DataFetchingEnvironment): Map<String, Any?> {
        // Shopify emails a reset link to a known customer. This stub sends nothing and only
        // reports whether the email belongs to a customer with a password.
        val known = store.customers.any { it.email.equals(e.arg<String>("email").trim(), true) && it.password != null }
        return mapOf("customerUserErrors" to if (known) listOf() else err(listOf("email"), "Could not find customer"))
    }

    private fun addressOwner(e: DataFetchingEnvironment) = store.tokens[e.arg<String>("customerAccessToken")]

    private val badToken get() = mapOf("userErrors" to err(listOf("customerAccessToken"), "Customer access token is invalid"))

    private val noAddress get() = mapOf("userErrors" to err(listOf("id"), "Address does not exist"))

    fun customerAddressCreate(e: DataFetchingEnvironment): Map<String, Any?> {
        val customer = addressOwner(e) ?: return badToken
        val address = MailingAddress(store.next()).update(e.arg("address"), store)
        customer.addresses += address
        if (customer.defaultAddress == null) customer.defaultAddress = address
        return mapOf("customerAddress" to address, "userErrors" to listOf<Any>())
    }

    fun customerDefaultAddressUpdate(e: DataFetchingEnvironment): Map<String, Any?> {
        val customer = addressOwner(e) ?: return badToken
        customer.defaultAddress = customer.addresses.firstOrNull { it.id == e.arg("addressId") } ?: return noAddress
        return mapOf("userErrors" to listOf<Any>())
    }

    fun customerAddressDelete(e: DataFetchingEnvironment): Map<String, Any?> {
        val customer = addressOwner(e) ?: return badToken
        val address = customer.addresses.firstOrNull { it.id == e.arg("id") } ?: return noAddress
        customer.addresses.remove(address)
        if (customer.defaultAddress === address) customer.defaultAddress = customer.addresses.firstOrNull()
        return mapOf("userErrors" to listOf<Any>())
    }

    fun customerAddressUpdate(e: DataFetchingEnvironment): Map<String, Any?> {
        val customer = addressOwner(e) ?: return badToken
        val address = customer.addresses.firstOrNull { it.id == e.arg("id") } ?: return noAddress
        address.update(e.arg("address"), store)
        return mapOf("userErrors" to listOf<Any>())
    }

    /** Line items from input; null when a variant is not this shop's. */
    private fun lines(input: List<Map<String, Any?>>?): List<CheckoutLineItem>? = (input ?: listOf()).filter { (it["quantity"] as Int) > 0 }.map {
        val variant = shop.variant(gidNum(it["variantId"]?.toString())) ?: return null
        CheckoutLineItem(store.next(), variant, it["quantity"] as Int)
    }

    fun checkoutCreate(e: DataFetchingEnvironment): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        val lines = lines(e.arg<Map<String, Any?>>("input")["lineItems"] as List<Map<String, Any?>>?)
            ?: return mapOf("checkoutUserErrors" to err(listOf("input", "lineItems"), "Variant is invalid"))
        val checkout = Checkout(store.next(), shop).also { it.lines = lines; store.checkouts += it }
        return mapOf("checkout" to checkout, "checkoutUserErrors" to listOf<Any>())
    }

    /** An unknown or completed checkout; null when it is open. */
    private fun closed(checkout: Checkout?) = when {
        checkout == null -> err(listOf("checkoutId"), "Checkout does not exist")
        checkout.completedAt != null -> err(listOf("checkoutId"), "Checkout is already completed.")
        else -> null
    }

    fun checkoutLineItemsReplace(e: DataFetchingEnvironment): Map<String, Any?> {
        val checkout = checkout(e.arg("checkoutId"))
        closed(checkout)?.let { return mapOf("userErrors" to it) }
        checkout!!.lines = lines(e.arg<List<Map<String, Any?>>>("lineItems")) ?: return mapOf("userErrors" to err(listOf("lineItems"), "Variant is invalid"))
        return mapOf("checkout" to checkout, "userErrors" to listOf<Any>())
    }

    fun checkoutCustomerAssociateV2(e: DataFetchingEnvironment): Map<String, Any?> {
        val checkout = checkout(e.arg("checkoutId"))
        closed(checkout)?.let { return mapOf("checkoutUserErrors" to it) }
        val customer = store.tokens[e.arg<String>("customerAccessToken")]
            ?: return mapOf("checkoutUserErrors" to err(listOf("customerAccessToken"), "Customer access token is invalid"))
        checkout!!.customer?.checkouts?.remove(checkout)
        checkout.customer = customer
        customer.checkouts += checkout
        return mapOf("checkout" to checkout, "checkoutUserErrors" to listOf<Any>())
    }

    fun checkoutShippingAddressUpdateV2(e: DataFetchingEnvironment): Map<String, Any?> {
        val checkout = checkout(e.arg("checkoutId"))
        closed(checkout)?.let { return mapOf("checkoutUserErrors" to it) }
        val address = MailingAddress(store.next()).update(e.arg("shippingAddress"), store)
        val missing = listOf("address1" to address.address1, "city" to address.city, "country" to address.country, "zip" to address.zip)
            .firstOrNull { it.second.isNullOrBlank() }
        if (missing != null) return mapOf("checkoutUserErrors" to err(listOf("shippingAddress", missing.first), "${missing.first} is required"))
        checkout!!.shippingAddress = address
        checkout.shippingRate = null
        return mapOf("checkout" to checkout, "checkoutUserErrors" to listOf<Any>())
    }

    fun checkoutShippingLineUpdate(e: DataFetchingEnvironment): Map<String, Any?> {
        val checkout = checkout(e.arg("checkoutId"))
        closed(checkout)?.let { return mapOf("userErrors" to it) }
        val rate = Checkout.RATES.firstOrNull { it["handle"] == e.arg("shippingRateHandle") && checkout!!.shippingAddress != null }
            ?: return mapOf("userErrors" to err(listOf("shippingRateHandle"), "Shipping rate is invalid"))
        checkout!!.shippingRate = rate
        return mapOf("userErrors" to listOf<Any>())
    }
}
