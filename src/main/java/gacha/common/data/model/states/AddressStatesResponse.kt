/*
 * Gson model holding a nullable list of countries under "countries".
 */
package gacha.common.data.model.states

import com.google.gson.annotations.SerializedName

data class AddressStatesResponse(

	@field:SerializedName("countries")
	val countries: List<CountriesItem?>? = null
)
