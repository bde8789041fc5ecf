/*
 * Loads the cart and phone-number Koin modules into the running Koin context.
 */
package gacha.feature.cart.di

import gacha.feature.adduserphone.addPhoneNumberModule
import gacha.feature.cart.cartModule
import gacha.feature.verfiyuserphone.verifyPhoneNumberModule
import org.koin.core.context.loadKoinModules

/**
 * Lazy, so repeated injectFeature calls never load the modules again.
 */
private val loadFeature by lazy {
    loadKoinModules(cartModule)
    loadKoinModules(addPhoneNumberModule)
    loadKoinModules(verifyPhoneNumberModule)
}

fun injectFeature() = loadFeature
