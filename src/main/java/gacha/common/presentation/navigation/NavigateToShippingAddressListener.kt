/*
 * A single no-argument callback for moving to the shipping address fragment.
 */
package gacha.common.presentation.navigation

interface NavigateToShippingAddressListener {
    fun navigateToShippingAddressFragment()
}
