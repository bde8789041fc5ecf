/*
 * Holds the map keys that AppsFlyerListener reads and registers the listener with Koin.
 */
@file:JvmName("AppsFlyerListenerKt")

package com.raltevo.gacha.core.appsflyer

import com.appsflyer.AppsFlyerConversionListener
import org.koin.dsl.module

const val oneLinkKey = "73pb"
internal const val campaignKey = "campaign"
internal const val inviteCampaignKey = "invite"
internal const val referrerCustomerKey = "referrer_customer"
internal const val isFirstLaunchKey = "is_first_launch"

val appsFlyerModule = module {
    // Builds a new listener on each lookup, leaving its ID retriever, dispatcher and schedulers at
    // their defaults.
    factory<AppsFlyerConversionListener> {
        AppsFlyerListener(
            application = get(),
            dataManager = get()
        )
    }
}
