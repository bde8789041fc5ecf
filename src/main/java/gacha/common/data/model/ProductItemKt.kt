/*
 * Extension functions that convert Storefront products into ProductItem models through
 * ProductItemMapper; the list form wraps the same mapper in ListMapper.
 */
@file:JvmName("ProductItemKt")

package gacha.common.data.model

import com.dortalin.modelmapper.ListMapper
import com.shopify.buy3.Storefront

internal const val KEY_ALL_PRODUCTS = "all products"

fun Storefront.Product.toItem(): ProductItem = ProductItemMapper().map(this)

fun List<Storefront.Product>.toItems(): List<ProductItem> = ListMapper(ProductItemMapper()).map(this)
