/*
 * Gson model of one country entry with provinces, code, name, tax name, tax and id, all nullable
 * and null when absent.
 */
package gacha.common.data.model.states

import com.google.gson.annotations.SerializedName

data class CountriesItem(

	@field:SerializedName("provinces")
	val provinces: List<ProvincesItem?>? = null,

	@field:SerializedName("code")
	val code: String? = null,

	@field:SerializedName("tax_name")
	val taxName: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("tax")
	val tax: Int? = null,

	@field:SerializedName("id")
	val id: Long? = null
)
