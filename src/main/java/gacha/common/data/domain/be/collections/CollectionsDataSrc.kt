/*
 * Thin data source that returns the CollectionsApi category list as received, with no caching or
 * filtering.
 */
package gacha.common.data.domain.be.collections

import gacha.common.data.model.CollectionOrderItem

class CollectionsDataSrc(private val api: CollectionsApi) {
    suspend fun collectionsOrder(): List<CollectionOrderItem> {
        return api.collectionsOrder()
    }
}
