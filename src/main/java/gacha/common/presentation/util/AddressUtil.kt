/*
 * Builds a multi-line address: the first street line, then the optional second line, then city and
 * province joined by the separated helper, with the zip added after a space.
 */
package gacha.common.presentation.util

import gacha.common.core.ext.separated

object AddressUtil {
    fun getFormattedAddress(address1: String?, address2: String?, city: String?, provinceCode: String?, zip: String?): String {
        val cityAndProvince: List<String> = mutableListOf<String>().apply {
            // Null and empty parts are left out of the list before it is joined.
            if (city != null && city.isNotEmpty()) add(city)
            if (provinceCode != null && provinceCode.isNotEmpty()) add(provinceCode)
        }
        var cityStateString: String = cityAndProvince.separated(",").trim()
        if (zip != null && zip.isNotEmpty()) {
            cityStateString = "$cityStateString $zip"
        }

        if (address2 == null || address2.isEmpty()) {
            return "$address1\n$cityStateString"
        }
        return "$address1\n$address2\n$cityStateString"
    }
}
