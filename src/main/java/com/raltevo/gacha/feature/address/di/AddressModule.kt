/*
 * Loads the address feature's two Koin modules; the lazy delegate means repeated injectFeature
 * calls load them only once.
 */
package com.raltevo.gacha.feature.address.di

import com.raltevo.gacha.feature.address.addShippingModule
import com.raltevo.gacha.feature.address.shippingAddressModule
import org.koin.core.context.loadKoinModules

private val loadFeature by lazy {
    loadKoinModules(addShippingModule)
    loadKoinModules(shippingAddressModule)
}

fun injectFeature() = loadFeature
