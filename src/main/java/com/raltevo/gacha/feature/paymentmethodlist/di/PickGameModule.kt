package com.raltevo.gacha.feature.paymentmethodlist.di

import com.raltevo.gacha.feature.paymentmethodlist.pickGameModule
import org.koin.core.context.loadKoinModules

/**
 * Runs loadKoinModules once; later calls reuse the cached result and do not load the module again.
 */
private val loadFeature by lazy {
    loadKoinModules(
        pickGameModule,
    )
}

/**
 * Safe to call repeatedly, since only the first call loads the module.
 */
fun injectFeature() = loadFeature
