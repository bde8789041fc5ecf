/*
 * Fetches shop data from a Storefront GraphQL API through three injected clients. The main client
 * serves collection lists, single collection pages, search, and product lookups by id. The
 * diamonds and tickets clients serve collection lists with their products embedded. Each method
 * builds a typed query with Storefront.query, sends it with queryGraph, and maps the response into
 * app models or Storefront products. Safe calls turn missing response data into an empty list,
 * null, or a response with no next page. The class keeps no state between calls beyond its
 * clients.
 */
package gacha.common.data.domain.shopify.product

import android.util.Log

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

import gacha.common.core.util.Constant
import gacha.common.data.domain.shopify.AppShopifyTicketsClient
import gacha.common.data.domain.shopify.AppShopifyClient
import gacha.common.data.domain.shopify.AppShopifyDiamondsClient
import gacha.common.data.model.CollectionInfo
import gacha.common.data.model.SearchProductResponse
import gacha.common.data.util.ShopifyQuery
import gacha.common.data.util.toCollectionInfo

import kotlin.math.floor
import kotlin.math.min

class ProductsRemoteDataSrc(private val client: AppShopifyClient, private val diamondsClient: AppShopifyDiamondsClient, private val ticketsClient: AppShopifyTicketsClient) {

    suspend fun collections(hideOutOfStock: Boolean): List<CollectionInfo> {
        // Requests at most 250 collections, with only cursor and title for each, and does no
        // paging, so any collections beyond the first 250 are not returned.
        val query = Storefront.query { rootQuery ->
            rootQuery.collections({ it.first(250) }) { collectionConnection ->
                collectionConnection.edges { edge ->
                    edge.cursor().node { node ->
                        node.title()
                    }
                }
            }
        }

        val response = client.queryGraph(query)
        val data = response.data

        // A null at any level of the response yields an empty list, and hideOutOfStock is passed
        // through to each conversion.
        return data?.collections?.edges?.map { it.node }
            ?.map { it.toCollectionInfo(hideOutOfStock) } ?: listOf()
    }

    suspend fun collection(id: ID, cursor: String?, pageSize: Int = 20, sortKey: Storefront.ProductCollectionSortKeys = Storefront.ProductCollectionSortKeys.TITLE, sortDescending: Boolean = false, hideOutOfStock: Boolean): CollectionInfo? {
        // Looks the collection up by its global node id, and ShopifyQuery.collection shapes the
        // page of products inside it from the cursor, page size and sort arguments.
        val query = Storefront.query { queryRoot ->
            queryRoot.node(id) { nodeQuery ->
                nodeQuery.onCollection { collectionQuery ->
                    ShopifyQuery.collection(collectionQuery, cursor, pageSize, sortKey, sortDescending)
                }
            }
        }

        val response = client.queryGraph(query)
        val data = response.data
        val node = data?.node
        // The safe cast gives null when the id matches nothing or matches a node that is not a
        // Collection.
        return (node as? Storefront.Collection)?.toCollectionInfo(hideOutOfStock)
    }

    suspend fun diamondsCollections(): List<CollectionInfo> {
        // Fetches up to 250 collections with up to 250 products each; hasNextPage is requested,
        // but products past the first 250 of a collection are never fetched.
        val query = Storefront.query { rootQuery ->
            rootQuery.collections({ it.first(250) }) { collectionConnection ->
                collectionConnection.edges { edge ->
                    edge.cursor().node { node ->
                        node.title().products({ it.first(250) }) { productConnection ->
                            productConnection.pageInfo {
                                it.hasNextPage()
                            }.edges { edge ->
                                edge.cursor().node {
                                    ShopifyQuery.product(it)
                                }
                            }
                        }
                    }
                }
            }
        }

        val response = diamondsClient.queryGraph(query)
        val data = response.data

        // Passes false for hideOutOfStock, unlike collections(), which lets the caller choose.
        return data?.collections?.edges?.map { it.node }
            ?.map { it.toCollectionInfo(false) } ?: listOf()
    }

    suspend fun ticketsCollections(): List<CollectionInfo> {
        // Builds the same query as diamondsCollections() but sends it through ticketsClient.
        val query = Storefront.query { rootQuery ->
            rootQuery.collections({ it.first(250) }) { collectionConnection ->
                collectionConnection.edges { edge ->
                    edge.cursor().node { node ->
                        node.title().products({ it.first(250) }) { productConnection ->
                            productConnection.pageInfo {
                                it.hasNextPage()
                            }.edges { edge ->
                                edge.cursor().node {
                                    ShopifyQuery.product(it)
                                }
                            }
                        }
                    }
                }
            }
        }

        val response = ticketsClient.queryGraph(query)
        val data = response.data

        return data?.collections?.edges?.map { it.node }
            ?.map { it.toCollectionInfo(false) } ?: listOf()
    }

    suspend fun searchProducts(searchWord: String, cursor: String?, sortKey: Storefront.ProductSortKeys = Storefront.ProductSortKeys.BEST_SELLING, sortDescending: Boolean = false, pageSize: Int = Constant.SEARCH_PAGE_SIZE): SearchProductResponse {
        val query = Storefront.query { rootQuery ->
            rootQuery.products({
                // after is set only for a non-empty cursor, so a first call with a null cursor
                // starts from the beginning of the results.
                if (!cursor.isNullOrEmpty())
                    it.after(cursor)
                it.query(searchWord)
                it.first(pageSize)
                it.sortKey(sortKey)
                // When sortDescending is true, reverse flips the order produced by sortKey.
                it.reverse(sortDescending)
            }) { productConnection ->
                productConnection.pageInfo {
                    it.hasNextPage()
                }.edges { edge ->
                    edge.node { product ->
                        ShopifyQuery.product(product)
                    }.cursor()
                }
            }
        }

        val response = client.queryGraph(query)
        val data = response.data
        val products = data?.products
        val productList: List<Storefront.Product> = products?.edges?.map { it.node } ?: listOf()

        // A missing page info counts as no further pages, so callers stop paging.
        val hasNextPage = products?.pageInfo?.hasNextPage ?: false

        // The next-page cursor is the cursor of the last edge on this page; an empty page gives
        // null, and passing null back starts again from the first page.
        val endCursor = products?.edges?.lastOrNull()?.cursor

        return SearchProductResponse(productList.toMutableList(), hasNextPage, endCursor)
    }

    suspend fun product(id: String, selectedOptions: List<Storefront.SelectedOption> = listOf()): Storefront.Product? {
        val query = Storefront.query { rootQuery ->
            rootQuery.node(ID(id)) { nodeQuery ->
                nodeQuery.onProduct { productQuery ->
                    ShopifyQuery.product(productQuery, selectedOptions)
                }
            }
        }

        val response = client.queryGraph(query)
        val data = response.data
        // Returns null when the id does not resolve to a Product.
        return data?.node as? Storefront.Product
    }

    suspend fun products(ids: List<String>): List<Storefront.Product> {
        val products = mutableListOf<Storefront.Product>()
        // Nodes are queried in batches of 250 ids
        (0 until (floor(ids.size / 250.0) + 1).toInt()).forEach {
            // Each batch is a slice of the ids. With 600 ids there are floor(2.4) + 1 = 3 passes,
            // giving the slices 0–250, 250–500 and 500–600.
            val from = it * 250
            val to = min(from + 250, ids.size)
            // subList excludes its end index, so consecutive batches share no ids, and min keeps
            // the final slice inside the list.
            val idsToList = ids.map { ID(it) }.subList(from, to)
            Log.v("counting_products", "from: $from to: $to")
            val query = Storefront.query { rootQuery ->
                rootQuery.nodes(idsToList) { nodeQuery ->
                    nodeQuery.onProduct { productQuery ->
                        ShopifyQuery.product(productQuery)
                    }
                }
            }

            val response = client.queryGraph(query)
            val data = response.data
            @Suppress("UNCHECKED_CAST")
            val productsCollection = data?.nodes as? List<Storefront.Product> ?: mutableListOf()
            Log.v("counting_products", "adding from: $from to: $to")
            products.addAll(productsCollection)
        }
        Log.v("counting_products", "returning size: ${products.size}")
        // Results are appended batch by batch, so they follow the order of the batches in ids and
        // the order of the nodes within each response.
        return products
    }

}
