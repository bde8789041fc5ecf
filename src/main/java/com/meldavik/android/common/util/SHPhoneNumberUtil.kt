/*
 * Builds a sorted list of labels of the form "Country (+code)", one for each region that
 * libphonenumber supports, for use in country-code pickers.
 */
package com.meldavik.android.common.util

import android.content.Context

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import java.util.Locale

object SHPhoneNumberUtil {
    private const val LANGUAGE_ENGLISH = "en"

    fun getListOfCountryCodes(context: Context): Array<String> {
        val phoneNumberUtil = PhoneNumberUtil.createInstance(context)
        val supportedRegions = phoneNumberUtil.supportedRegions
        // These placeholders are all overwritten in the loop.
        val countryCodeWithCallingCode = Array(supportedRegions.size) { "$it" }

        for (i in supportedRegions.indices) {
            val countryCode = supportedRegions.elementAt(i)
            // The English locale keeps country names in English whatever the device language, so
            // "DE" becomes "Germany (+49)".
            val displayCountry = Locale(LANGUAGE_ENGLISH, countryCode).displayCountry
            val callingCode = phoneNumberUtil.getCountryCodeForRegion(countryCode)
            countryCodeWithCallingCode[i] = formattedPhoneNumberCode(displayCountry, callingCode)
        }

        // The labels start with the country name, so sorting them orders the list alphabetically
        // by country.
        return countryCodeWithCallingCode.sortedArray()
    }

    private fun formattedPhoneNumberCode(regionName: String, callingCode: Int): String =
            "$regionName (+$callingCode)"
}
