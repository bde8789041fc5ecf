/*
 * Parses a countries JSON response with Gson and gathers each country's provinces into one flat
 * list, in country order.
 */
package gacha.common.data.util

import com.google.gson.Gson

import gacha.common.data.model.states.AddressStatesResponse
import gacha.common.data.model.states.ProvincesItem

const val ADDRESS_STATES_API_SUFFIX = "/admin/api/2019-10/countries.json"

fun getProvincesList(jsonData: String): MutableList<ProvincesItem?> {
    val states = Gson().fromJson<AddressStatesResponse>(
        jsonData,
        AddressStatesResponse::class.java
    )
    val prov: MutableList<ProvincesItem?> =
        ArrayList<ProvincesItem?>()
    // Null countries, null country entries and null province lists are skipped, and an empty list
    // is returned when none are found.
    if (states.countries != null) {
        for (country in states.countries) {
            if (country != null) {
                if (country.provinces != null) {
                    prov.addAll(country.provinces)
                }
            }
        }
    }
    return prov
}
