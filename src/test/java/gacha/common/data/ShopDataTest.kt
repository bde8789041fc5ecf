/*
 * Reads the shop catalogue through the data layer: storefront collections and products, cursor
 * paging of storefront search, Algolia searches answered on the main thread, the backend's
 * suggested and featured searches, and events and announcements from blogs. The Algolia searches
 * answer through callbacks, so each call is followed by awaitMain, which idles the main looper
 * until the callback has set its variable or 20 seconds pass. None of these tests log in first.
 */
package gacha.common.data

import androidx.lifecycle.Observer
import com.algolia.search.saas.Client
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import gacha.common.core.util.App
import gacha.common.data.domain.shopify.product.ProductsRemoteDataSrc
import gacha.common.data.model.FeaturedSearchModel
import gacha.common.data.model.algolia.AlgoliaResponse
import kotlinx.coroutines.runBlocking
import localserver.gid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

class ShopDataTest : DataTest() {

    @Test
    fun collectionsAndProductsOfTheThreeShops() = runBlocking {
        val repo = dm.productsRepo
        assertEquals(listOf("Figures", "Plush", "Apparel", "Accessories"), repo.collections(false).map { it.collection.title })
        // productsSKUs is expected in the same order as the filtered products.
        val figures = repo.collection(ID(gid("Collection", 1001)), null, sortKey = Storefront.ProductCollectionSortKeys.TITLE, hideOutOfStock = true)!!
        assertEquals(listOf("Dragon Figure", "Dragon Statue Limited"), figures.products.map { it.title }) // the robot is out of stock
        assertEquals(listOf("FIG-DRG-RED", "FIG-DRG-LTD"), figures.productsSKUs)

        // Choosing Size M selects the variant whose SKU ends in M.
        val cat = repo.product(gid("Product", 2004), listOf(Storefront.SelectedOption().setName("Size").setValue("M")))!!
        assertEquals("Cat Plush", cat.title)
        assertEquals("PL-CAT-WH-M", cat.variantBySelectedOptions.sku)
        // Products fetched by id are expected in the order of the ids asked for, here the sticker
        // before the bear.
        assertEquals(listOf("Sticker Pack", "Bear Plush"), repo.products(listOf(gid("Product", 2007), gid("Product", 2003))).map { it.title })

        assertTrue(repo.diamondCollections().flatMap { it.products }.isNotEmpty())
        assertTrue(repo.ticketsCollections().flatMap { it.products }.isNotEmpty())
    }

    @Test
    fun storefrontSearchPagesByCursor() = runBlocking {
        val src = GlobalContext.get().koin.get<ProductsRemoteDataSrc>()
        // pageSize 1 puts one product on each page, so the two matches take two calls, the second
        // using the first page's cursor.
        val first = src.searchProducts("plush", null, pageSize = 1)
        assertEquals(listOf("Bear Plush"), first.products.map { it.title })
        assertTrue(first.hasNextPage)
        val next = src.searchProducts("plush", first.pageCursor, pageSize = 1)
        assertEquals(listOf("Cat Plush"), next.products.map { it.title })
        // The sum is discarded; the assertion below expects first itself to take on the
        // end-of-results state of next.
        first + next
        assertEquals(false, first.hasNextPage)
    }

    @Test
    fun algoliaSearchAndBackendSearches() {
        // Sets the Algolia client on App that the searches below go through.
        App.algoliaClient = Client("GACHAAPPID", "key")
        var found: AlgoliaResponse? = null
        dm.searchesRepo.searchProducts("dragon", null, "products_price_asc") { found = it }
        awaitMain { found != null }
        assertEquals(listOf("Dragon Figure", "Dragon Statue Limited"), found!!.hits.map { it.title })

        var plush: AlgoliaResponse? = null
        dm.searchesRepo.loadAlgoliaProducts("1002", "products_title_asc", hideOutOfStock = true) { plush = it }
        awaitMain { plush != null }
        assertEquals(listOf("Bear Plush", "Cat Plush"), plush!!.hits.map { it.title })

        val seen = mutableListOf<Int>()
        val sizes = Observer<List<FeaturedSearchModel>> { seen += it.size }
        dm.searchesRepo.featuredList().observeForever(sizes)
        // The observer is attached before loading so it sees each list the load posts, and
        // seen.last() is the final size.
        runBlocking { dm.searchesRepo.loadSearchesInfo(false) }
        dm.searchesRepo.featuredList().removeObserver(sizes)
        assertEquals(listOf("Dragon", "Plush"), dm.searchesRepo.suggestedList().map { it.title })
        assertEquals(listOf("1001", "1002"), dm.searchesRepo.featuredList().value!!.map { it.categorySearchItem.categoryId })
        assertEquals(2, seen.last()) // observers are told of the filled list

        var failed = false
        var missing: AlgoliaResponse? = null
        // An unknown index still calls back, with null, so the wait ends on the flag instead of on
        // a result.
        dm.searchesRepo.searchProducts("dragon", null, "no_such_index") { failed = true; missing = it }
        awaitMain { failed }
        assertEquals(true to null, failed to missing)
    }

    @Test
    fun eventsAndAnnouncementsComeFromTheirBlogsNewestFirst() = runBlocking {
        val events = dm.eventsNewsRepo.getEvents().map { it.node }
        // Events are expected newest first; the image is checked only by the end of its file name.
        assertEquals(listOf("Double points weekend", "Star Catcher opens"), events.map { it.title })
        assertTrue(events.first().image.transformedSrc.endsWith("event-double-points.png"))
        assertEquals(listOf("New plush in the shop", "Notification settings"), dm.eventsNewsRepo.getAnnouncements().map { it.node.title })
    }
}
