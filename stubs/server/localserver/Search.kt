// Stands in for Algolia's search API as algoliasearch-android 3.x calls it: POST
// https://<APPID>-dsn.algolia.net/1/indexes/<index>/query (or a <APPID>-N.algolianet.com fallback) with
// {"params": "query=…&filters=…&page=…&hitsPerPage=…"}. One record per product of the main shop; the
// indexes are its sort replicas.
package localserver

import java.net.URLDecoder

class Search(private val store: Store) {
    private fun Product.lowest() = variants.minOf { it.price.toDouble() }

    private val indexes: Map<String, Comparator<Product>?> = mapOf(
        "products" to null,
        "products_recently_ordered_count_desc" to compareByDescending { it.sold },
        "products_price_desc" to compareByDescending { it.lowest() },
        "products_price_asc" to compareBy { it.lowest() },
        "products_title_asc" to compareBy { it.title },
        "products_title_desc" to compareByDescending { it.title },
        "products_newest_desc" to compareByDescending { it.createdAt },
        "products_newest_asc" to compareBy { it.createdAt }
    )

    fun handle(r: Req): Any {
        val s = r.segments
        if (r.header("X-Algolia-Application-Id").isNullOrBlank() || r.header("X-Algolia-API-Key").isNullOrBlank()) {
            throw HttpError(403, mapOf("message" to "Invalid Application-ID or API key", "status" to 403))
        }
        if (r.method != "POST" || s.size != 4 || s[3] != "query" || s[2] !in indexes) {
            throw HttpError(404, mapOf("message" to "Index does not exist", "status" to 404))
        }
        val params = r.json()["params"]?.toString() ?: ""
        val p = params.split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val query = p["query"] ?: ""
        // Each query word must be the start of some word in the title, product type or tags, with
        // no typos allowed, while Algolia by default treats only the last word as a prefix and
        // tolerates typos.
        val words = query.lowercase().split(' ').filter { it.isNotBlank() }
        val products = indexes[s[2]]?.let { store.main.products.sortedWith(it) } ?: store.main.products
        val records = products.map { record(it) }.filter { rec ->
            val text = "${rec["title"]} ${rec["product_type"]} ${(rec["tags"] as List<*>).joinToString(" ")}".lowercase().split(' ', '-')
            words.all { w -> text.any { it.startsWith(w) } } && matches(rec, p["filters"] ?: "")
        }
        val perPage = p["hitsPerPage"]?.toIntOrNull() ?: 20
        val page = p["page"]?.toIntOrNull() ?: 0
        // processingTimeMS is always 1 in this stub, unlike Algolia, which reports the time the
        // query took.
        return mapOf(
            "hits" to records.drop(page * perPage).take(perPage), "nbHits" to records.size, "page" to page,
            "nbPages" to (records.size + perPage - 1) / perPage, "hitsPerPage" to perPage, "exhaustiveNbHits" to true,
            "exhaustiveFacetsCount" to true, "query" to query, "parsedQuery" to query, "params" to params,
            "index" to s[2], "indexUsed" to s[2], "processingTimeMS" to 1, "serverUsed" to r.host,
            "timeoutCounts" to false, "timeoutHits" to false
        )
    }

    /** The Shopify integration's record, with `collections` (ids) to filter on. */
    private fun record(p: Product): Map<String, Any?> {
        val v = p.variants.minByOrNull { it.price.toDouble() }!!
        val price = v.price.toDouble()
        val compare = v.compareAtPrice?.toDouble() ?: price
        val stock = p.variants.sumOf { it.stock }
        val image = p.pictures.firstOrNull()?.let { media(it) } ?: ""
        return mapOf(
            "objectID" to p.num.toString(), "id" to p.num, "title" to p.title, "product_type" to p.productType,
            "handle" to p.title.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-'), "body_html_safe" to p.description,
            "tags" to p.tags, "_tags" to p.tags, "named_tags_names" to listOf<String>(), "option_names" to p.options.map { it.name },
            "collections" to p.inCollections.map { it.toString() }, "image" to image, "product_image" to image,
            "price" to price, "compare_at_price" to compare, "price_ratio" to price / compare,
            "price_range" to "%.2f - %.2f".format(java.util.Locale.US, price, p.variants.maxOf { it.price.toDouble() }),
            "inventory_quantity" to stock, "inventory_available" to (stock > 0), "inventory_management" to "shopify",
            "inventory_management_shopify" to 1, "inventory_policy" to "deny", "sku" to v.sku, "barcode" to "",
            "grams" to v.weight.toInt(), "weight" to "${v.weight} ${v.weightUnit}", "position" to 1,
            "created_at" to p.createdAt, "published_at" to p.createdAt, "updated_at" to p.createdAt
        )
    }

    /** Algolia filters as the app joins them: groups ANDed, each an OR of `a:v`, `a:x TO y` or `a > x`. */
    private fun matches(rec: Map<String, Any?>, filters: String) = filters.split(" AND ").filter { it.isNotBlank() }.all { group ->
        group.split(" OR ").any { term -> atom(rec, term.trim().removePrefix("(").removeSuffix(")").trim()) }
    }

    /**
     * Only numeric comparisons, `a:x TO y` ranges and plain `a:v` values are read here, while NOT
     * terms and nested parentheses, which Algolia accepts, are not handled.
     */
    private fun atom(rec: Map<String, Any?>, term: String): Boolean {
        Regex("^(\\w+)\\s*(<=|>=|!=|<|>|=)\\s*(-?[\\d.]+)$").find(term)?.destructured?.let { (attr, op, value) ->
            val x = (rec[attr] as? Number)?.toDouble() ?: return false
            val y = value.toDouble()
            return when (op) { "<=" -> x <= y; ">=" -> x >= y; "!=" -> x != y; "<" -> x < y; ">" -> x > y; else -> x == y }
        }
        val attr = term.substringBefore(':').trim()
        val value = term.substringAfter(':').trim().trim('"')
        Regex("^(-?[\\d.]+) TO (-?[\\d.]+)$").find(value)?.destructured?.let { (low, high) ->
            val x = (rec[attr] as? Number)?.toDouble() ?: return false
            return x >= low.toDouble() && x <= high.toDouble()
        }
        val actual = rec[attr]
        return if (actual is List<*>) actual.any { it.toString().equals(value, true) } else actual?.toString().equals(value, true)
    }
}
