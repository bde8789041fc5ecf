/*
 * Converts FavoriteProductDto values to FavoriteProduct through ProductDtoMapper; the list form
 * passes a new ProductDtoMapper to ListMapper on each call.
 */
@file:JvmName("FavoriteProductDtoKt")

package gacha.common.data.model

import com.dortalin.modelmapper.ListMapper

fun FavoriteProductDto.toItem(): FavoriteProduct {
    return ProductDtoMapper().map(this)
}

fun List<FavoriteProductDto>.toItems(): List<FavoriteProduct> {
    return ListMapper(ProductDtoMapper()).map(this)
}
