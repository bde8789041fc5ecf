/*
 * Screen for one product, given by id; the three isFrom flags have no defaults, so every caller
 * must set each of them.
 */
package gacha.common.presentation.navigation

class ProductDetailsScreen(override val addToBackStack: Boolean = true,
                           val productId: String,
                           val isFromCheckout: Boolean,
                           val isFromFavorites: Boolean,
                           val isFromSearch: Boolean): GachaScreen()
