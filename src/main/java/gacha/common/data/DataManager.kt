/*
 * Bundles the preference store and all the repositories into one object, so a caller holding a
 * single reference can reach any of these data sources. It holds no logic of its own. Each
 * property is a read-only reference fixed at construction, and nothing here builds, caches or
 * orders calls on the repositories.
 */
package gacha.common.data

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

/**
 * All sixteen constructor parameters are required and non-null, so every repository must exist
 * before a DataManager can be made. Adding a data source means adding a parameter here and passing
 * it wherever this class is constructed.
 */
class DataManager(
    val pref: SharedPref,
    val productsRepo: ProductsRepo,
    val collectionsOrderRepo: CollectionsOrderRepo,
    val authRepo: AuthRepo,
    val customerRepo: CustomerRepo,
    val gameRepo: GameRepo,
    val payRepo: PayRepo,
    val shopifyAuthRepo: ShopifyAuthRepo,
    val cartRepo: CartRepo,
    val shopifyAddressRepo: ShopifyAddressRepo,
    val checkoutRepo: CheckoutRepo,
    val ordersRepo: MyOrdersRepo,
    val eventsNewsRepo: EventsNewsRepo,
    val adsRewardRepo: AdsRewardRepo,
    val notificationsRepo: NotificationsRepo,
    val searchesRepo: SearchRepo
)
