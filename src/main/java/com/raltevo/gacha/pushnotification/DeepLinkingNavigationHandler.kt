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

    var navegator: DeepLinkingNavigationHandler

    fun navigateToScreen(screen: GachaScreen)

    fun showDiamonedStore()

    /**
     * [extra] is the push payload: a JSON object whose "l" is a link such as gacha://shop/<collection id>.
     */
    fun handleDeepLinkFormPushNotification(extra: String) {
        val link = Uri.parse(JSONObject(extra).optString("l"))
        handleDeepLinkFormAppFlyer(link.host.orEmpty(), link.pathSegments.firstOrNull().orEmpty())
    }

    fun handleDeepLinkFormAppFlyer(screen: String) = handleDeepLinkFormAppFlyer(screen, "")

    fun handleDeepLinkFormAppFlyer(screen: String, parameter: String) {
        val id = parameter.ifEmpty { null }
        when (screen) {
            "home" -> navegator.navigateToScreen(HomeScreen())
            "shop" -> navegator.navigateToScreen(ShopScreen(deepLinkingCollectionId = id))
            "play" -> navegator.navigateToScreen(PickGameScreen(deepLinkingGameId = id))
            "cart" -> navegator.navigateToScreen(CartScreen(checkoutDeepLinking = id != null))
            "orders" -> navegator.navigateToScreen(MyOrdersScreen(deepLinkingOrderId = id))
            "settings" -> navegator.navigateToScreen(SettingsScreen())
            "diamonds" -> navegator.showDiamonedStore()
        }
    }
}
