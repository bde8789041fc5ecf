/*
 * Maps a search Hit into the list view model and builds the product's global ID.
 */
package gacha.common.data.model

import android.util.Base64

import com.dortalin.modelmapper.Mapper

import gacha.common.data.model.algolia.Hit

import java.nio.charset.StandardCharsets

class AlgoliaProductViewModelMapper :
    Mapper<Hit, AlgoliaProductViewModel> {
    override fun map(input: Hit): AlgoliaProductViewModel {
        // Wraps the numeric id as a Shopify product global ID and Base64-encodes it with NO_WRAP,
        // so the result has no line breaks.
        val id =
            Base64.encodeToString(
                ("gid://shopify/Product/" + input.id)
                    .toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP
            )
        return input.run {
            AlgoliaProductViewModel(
                id, title, "", tags, image, inventory_quantity,
                price, compare_at_price
            )
        }
    }
}
