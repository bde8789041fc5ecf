package gacha.common.presentation.navigation

/**
 * points may be null; cartItems is a plain count.
 */
class CartErrorScreen(
    override val addToBackStack: Boolean = true,
    val type: Int,
    val points: Int?,
    val cartItems: Int
) : GachaScreen()
