/*
 * Loads the add/edit payment method Koin module at most once, on the first injectFeature call;
 * later calls only touch the already-computed lazy value.
 */
package com.raltevo.gacha.feature.addeditpaymentmethod.di

import com.raltevo.gacha.feature.addeditpaymentmethod.addEditPaymentMethodModule
import org.koin.core.context.loadKoinModules

private val loadFeature by lazy {
    loadKoinModules(addEditPaymentMethodModule)
}

fun injectFeature() {
    loadFeature
}
