/*
 * Loads the settings feature's Koin modules into the running Koin context through a lazy value, so
 * the seven registrations run at most once per process.
 */
package com.raltevo.gacha.settings.di

import com.raltevo.gacha.settings.account.accountModule
import com.raltevo.gacha.settings.account.customerservice.customerServiceModule
import com.raltevo.gacha.settings.account.webModule
import com.raltevo.gacha.settings.orders.myOrdersModule
import com.raltevo.gacha.settings.orders.orderDetailModule
import com.raltevo.gacha.settings.profile.profileModule
import com.raltevo.gacha.settings.settingsModule
import org.koin.core.context.loadKoinModules

private val loadFeature by lazy {
    loadKoinModules(settingsModule)
    loadKoinModules(myOrdersModule)
    loadKoinModules(orderDetailModule)
    loadKoinModules(profileModule)
    loadKoinModules(accountModule)
    loadKoinModules(webModule)
    loadKoinModules(customerServiceModule)
}

/**
 * Reading the lazy property runs the loads on the first call, and later calls find it already
 * initialized and do nothing.
 */
fun injectFeature() {
    loadFeature
}
