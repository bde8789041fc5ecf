/*
 * Assembles the DataManager by resolving the shared preferences and fifteen repositories from the
 * Koin scope, then passing them to its constructor. Every requested type must be registered in a
 * loaded module. If any lookup has no definition, resolution fails when this definition runs.
 */
package gacha.common.data.di

import gacha.common.data.DataManager
import gacha.common.data.domain.be.ads.AdsRewardRepo
import gacha.common.data.domain.be.auth.AuthRepo
import gacha.common.data.domain.be.checkout.CheckoutRepo
import gacha.common.data.domain.be.collections.CollectionsOrderRepo
import gacha.common.data.domain.be.customer.CustomerRepo
import gacha.common.data.domain.be.game.GameRepo
import gacha.common.data.domain.be.notifications.NotificationsRepo
import gacha.common.data.domain.be.pay.PayRepo
import gacha.common.data.domain.be.search.SearchRepo
import gacha.common.data.domain.shopify.address.ShopifyAddressRepo
import gacha.common.data.domain.shopify.auth.ShopifyAuthRepo
import gacha.common.data.domain.shopify.cart.CartRepo
import gacha.common.data.domain.shopify.events.EventsNewsRepo
import gacha.common.data.domain.shopify.orders.MyOrdersRepo
import gacha.common.data.domain.shopify.product.ProductsRepo
import gacha.common.data.pref.SharedPref
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Data manager instance
 */
internal object DataManagerDefinition : (Scope, DefinitionParameters) -> DataManager {
    /**
     * Each call resolves all dependencies anew. dataManagerModule declares this as a single, so
     * Koin runs it once per container.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): DataManager {
        val pref = scope.get<SharedPref>()
        val productsRepo = scope.get<ProductsRepo>()
        // This is a factory in collectionsOrderModule, so a new CollectionsOrderRepo and data
        // source chain are built here.
        val collectionsRepo = scope.get<CollectionsOrderRepo>()
        val authRepo = scope.get<AuthRepo>()
        // Likewise builds a fresh CustomerRepo from customerModule's factory, backed by the single
        // CustomerApi.
        val customerRepo = scope.get<CustomerRepo>()
        val gameRepo = scope.get<GameRepo>()
        val payRepo = scope.get<PayRepo>()
        val shopifyAuthRepo = scope.get<ShopifyAuthRepo>()
        val cartRepo = scope.get<CartRepo>()
        val addressRepo = scope.get<ShopifyAddressRepo>()
        val checkoutRepo = scope.get<CheckoutRepo>()
        val myOrderRepo = scope.get<MyOrdersRepo>()
        val eventsNewsRepo = scope.get<EventsNewsRepo>()
        val adsRewardRepo = scope.get<AdsRewardRepo>()
        val notificationsRepo = scope.get<NotificationsRepo>()
        val userSearchRepo = scope.get<SearchRepo>()
        // The arguments are positional. Keep them aligned with DataManager's constructor
        // parameters whenever either one changes.
        return DataManager(
            pref,
            productsRepo,
            collectionsRepo,
            authRepo,
            customerRepo,
            gameRepo,
            payRepo,
            shopifyAuthRepo,
            cartRepo,
            addressRepo,
            checkoutRepo,
            myOrderRepo,
            eventsNewsRepo,
            adsRewardRepo,
            notificationsRepo,
            userSearchRepo
        )
    }
}
