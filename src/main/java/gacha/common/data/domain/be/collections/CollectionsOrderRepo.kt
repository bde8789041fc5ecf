/*
 * Repository that hands collectionsOrder straight to CollectionsDataSrc, so each call goes through
 * to the API method and holds no state.
 */
package gacha.common.data.domain.be.collections

import gacha.common.data.model.CollectionOrderItem

class CollectionsOrderRepo(private val src: CollectionsDataSrc) {
    suspend fun collectionsOrder(): List<CollectionOrderItem> {
        return src.collectionsOrder()
    }

}
