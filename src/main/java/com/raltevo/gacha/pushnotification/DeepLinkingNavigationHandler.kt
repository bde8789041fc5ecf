package com.raltevo.gacha.pushnotification

import android.net.Uri
import gacha.common.presentation.navigation.CartScreen
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.HomeScreen
import gacha.common.presentation.navigation.MyOrdersScreen
import gacha.common.presentation.navigation.PickGameScreen
import gacha.common.presentation.navigation.SettingsScreen
import gacha.common.presentation.navigation.ShopScreen
import org.json.JSONObject

/**
 * Opens the screen a push notification or an AppsFlyer deep link names. A screen is one of home, shop,
 * play, cart, orders, settings and diamonds; shop takes a collection id, play a game id, orders an order
 * id, and cart any parameter to open the checkout.
 */
interface DeepLinkingNavigationHandler {

    var navigator: DeepLinkingNavigationHandler

    fun navigateToScreen(screen: GachaScreen)

    fun showDiamondStore()

    /**
     * [extra] is the push payload: a JSON object whose "l" is a link such as gacha://shop/<collection id>.
     */
    fun handleDeepLinkFromPushNotification(extra: String) {
        val link = Uri.parse(JSONObject(extra).optString("l"))
        handleDeepLinkFromAppsFlyer(link.host.orEmpty(), link.pathSegments.firstOrNull().orEmpty())
    }

    fun handleDeepLinkFromAppsFlyer(screen: String) = handleDeepLinkFromAppsFlyer(screen, "")

    fun handleDeepLinkFromAppsFlyer(screen: String, parameter: String) {
        val id = parameter.ifEmpty { null }
        when (screen) {
            "home" -> navigator.navigateToScreen(HomeScreen())
            "shop" -> navigator.navigateToScreen(ShopScreen(deepLinkingCollectionId = id))
            "play" -> navigator.navigateToScreen(PickGameScreen(deepLinkingGameId = id))
            "cart" -> navigator.navigateToScreen(CartScreen(checkoutDeepLinking = id != null))
            "orders" -> navigator.navigateToScreen(MyOrdersScreen(deepLinkingOrderId = id))
            "settings" -> navigator.navigateToScreen(SettingsScreen())
            "diamonds" -> navigator.showDiamondStore()
        }
    }
}
