/*
 * Retrofit service with one suspending GET to categories that returns a list of
 * CollectionOrderItem.
 */
package gacha.common.data.domain.be.collections

import gacha.common.data.model.CollectionOrderItem
import retrofit2.http.GET

interface CollectionsApi {
    @GET("categories")
    suspend fun collectionsOrder(): List<CollectionOrderItem>
}
