package gacha.common.data.model

import com.shopify.buy3.Storefront

data class SearchProductResponse(
    var products: MutableList<Storefront.Product> = mutableListOf(),
    var hasNextPage: Boolean = false,
    var pageCursor: String? = null
) {
    // Appends the next page of results and takes over its paging state
    operator fun plus(other: SearchProductResponse) {
        // Mutates this in place and returns Unit, so `a + b` yields nothing usable.
        this.products.addAll(other.products)
        // Paging state is replaced by the latest page's, not merged.
        this.hasNextPage = other.hasNextPage
        this.pageCursor = other.pageCursor
    }
}
