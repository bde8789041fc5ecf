/*
 * Gson model of one province, mapped from snake_case JSON keys such as tax_percentage and
 * shipping_zone_id; every field is nullable and defaults to null.
 */
package gacha.common.data.model.states

import com.google.gson.annotations.SerializedName

/**
 * taxType is declared as Any, so its runtime type follows the JSON value; tax here is a Double,
 * unlike the Int tax on a country.
 */
data class ProvincesItem(

	@field:SerializedName("code")
	val code: String? = null,

	@field:SerializedName("tax_type")
	val taxType: Any? = null,

	@field:SerializedName("tax_name")
	val taxName: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("tax_percentage")
	val taxPercentage: Int? = null,

	@field:SerializedName("tax")
	val tax: Double? = null,

	@field:SerializedName("id")
	val id: Long? = null,

	@field:SerializedName("shipping_zone_id")
	val shippingZoneId: Long? = null,

	@field:SerializedName("country_id")
	val countryId: Long? = null
)
