/*
 * Converts a FavoriteProductDto into a FavoriteProduct, copying its id, productId and customerId
 * unchanged.
 */
package gacha.common.data.model

import com.dortalin.modelmapper.Mapper

class ProductDtoMapper : Mapper<FavoriteProductDto, FavoriteProduct> {
    override fun map(input: FavoriteProductDto): FavoriteProduct {
        return FavoriteProduct(input.id, input.productId, input.customerId)
    }
}
