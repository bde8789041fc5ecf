/*
 * Accumulates CollectionInfo entries; both plus operators change this list in place rather than
 * building a new response.
 */
package gacha.common.data.model

data class CollectionProductsResponse (val collections: MutableList<CollectionInfo> = mutableListOf()){
    operator fun plus(item: CollectionInfo): Boolean {
        return collections.add(item)
    }

    operator fun plus(other: CollectionProductsResponse) {
        this.collections.addAll(other.collections)
    }
}
