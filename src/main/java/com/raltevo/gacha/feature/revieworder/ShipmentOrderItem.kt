package com.raltevo.gacha.feature.revieworder

/**
 * One shipment row of the order review: priceInPoints is per unit, the row shows it times quantity.
 */
data class ShipmentOrderItem(
    val productImage: String?,
    val title: String?,
    val priceInPoints: Int?,
    val id: String?,
    val quantity: Int,
    val weightUnit: String?,
    val weight: Double?
)
