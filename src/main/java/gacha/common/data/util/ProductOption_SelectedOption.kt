package gacha.common.data.util

import com.shopify.buy3.Storefront

/**
 * The option's value at [index] as a selected option, or null when the option has no such value.
 */
fun Storefront.ProductOption.toSelectedOptions(index: Int): Storefront.SelectedOption? =
    values?.getOrNull(index)?.let { toSelectedOptions(it) }

/**
 * The option with the chosen [value], as the product query's selected options take it.
 */
fun Storefront.ProductOption.toSelectedOptions(value: String): Storefront.SelectedOption =
    Storefront.SelectedOption().setName(name).setValue(value)
