package gacha.common.presentation.navigation

/**
 * points may be null; cartTotal is the cart's cost in points.
 */
class CartErrorScreen(
    override val addToBackStack: Boolean = true,
    val type: Int,
    val points: Int?,
    val cartTotal: Int
) : GachaScreen()
