/*
 * Registers the payment-methods-list Koin module once; later injectFeature calls reuse the lazy
 * result.
 */
package com.raltevo.gacha.feature.paymentmethodlist.di

import com.raltevo.gacha.feature.paymentmethodlist.paymentMethodsListModule
import org.koin.core.context.loadKoinModules

private val loadFeature by lazy {
    loadKoinModules(
        paymentMethodsListModule,
    )
}

fun injectFeature() = loadFeature
