/*
 * Shop screen with two flags that default to false and a collection id that is null by default.
 */
package gacha.common.presentation.navigation

class ShopScreen(override val addToBackStack: Boolean = true, val openedFromGame: Boolean = false, val openFromCartFav: Boolean = false, val deepLinkingCollectionId: String? = null): GachaScreen()
