/*
 * Wraps the callback-based Storefront GraphClient in suspend functions and turns Shopify user
 * errors into exceptions. Subclasses add nothing, so each subclass instance behaves the same way
 * and differs only by the GraphClient it is given.
 */
package gacha.common.data.domain.shopify

import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphClient
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront

import gacha.common.core.ext.reduceWithLine
import gacha.common.core.util.logAndReport

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

abstract class BaseShopifyClient(private val client: GraphClient) {

    /**
     * Suspends until the enqueued callback runs, then resumes exactly once. Success returns the
     * response unchanged, so checking its data and errors is left to the caller; a transport
     * failure is rethrown.
     */
    suspend fun queryGraph(query: Storefront.QueryRootQuery) = suspendCoroutine<GraphResponse<Storefront.QueryRoot>> { cont ->
        client.queryGraph(query).enqueue {
            when (it) {
                is GraphCallResult.Success -> cont.resume(it.response)
                is GraphCallResult.Failure -> {
                    // Logs and reports before resuming, so the failure is recorded even if the
                    // caller catches the rethrown error.
                    it.error.logAndReport(query.toString() ?: "queryGraph")
                    cont.resumeWithException(it.error)
                }
            }
        }
    }

    /**
     * Works like queryGraph but sends a mutation through mutateGraph.
     */
    suspend fun mutation(query: Storefront.MutationQuery): GraphResponse<Storefront.Mutation> =
        suspendCoroutine<GraphResponse<Storefront.Mutation>> { cont ->
            client.mutateGraph(query).enqueue {
                when (it) {
                    is GraphCallResult.Success -> cont.resume(it.response)
                    is GraphCallResult.Failure -> {
                        it.error.logAndReport(query.toString() ?: "queryGraph")
                        cont.resumeWithException(it.error)
                    }
                }
            }
        }

    /**
     * Combines the error messages with reduceWithLine and throws a plain Throwable carrying that
     * text. A null list, or a combined message that is null or empty, returns without throwing.
     */
    fun handleUserErrors(errors: List<Storefront.DisplayableError>?) {
        val error = errors
            ?.map { it.message }
            ?.reduceWithLine()
        if (error.isNullOrEmpty().not())
            throw Throwable(error)
    }
}
