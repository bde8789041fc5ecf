/*
 * Holds the chosen quantity and the chosen size and color options, and turns the options into a
 * Storefront selected-option list, filling a missing choice through toSelectedOptions(0). When the
 * product has colors but no color option resolves, an empty list is returned even if a size
 * exists.
 */
package gacha.feature.productdetail

import com.shopify.buy3.Storefront
import gacha.common.data.model.ProductItem
import gacha.common.data.util.toSelectedOptions

class ProductInfo {
    var quantity: Int = 0
    var selectedSize: Storefront.SelectedOption? = null
    var selectedColor: Storefront.SelectedOption? = null

    fun selectedOptions(product: ProductItem): List<Storefront.SelectedOption> {
        val selectedOptions = mutableListOf<Storefront.SelectedOption>()

        if (product.hasColorOptions()) {
            val selectedColor =
                selectedColor ?: product.colorOptions()?.toSelectedOptions(0)
            if (selectedColor != null) {
                selectedOptions.add(selectedColor)
            } else {
                return selectedOptions
            }
        }

        if (product.hasSizeOptions()) {
            val selectedSize = selectedSize ?: product.sizeOptions()?.toSelectedOptions(0)
            selectedSize?.let { selectedOptions.add(it) }
        }
        return selectedOptions
    }

}
