/*
 * Registers the pick-game and login-bonus Koin modules on the first call only.
 */
package com.raltevo.gacha.feature.pickgame.di

import com.raltevo.gacha.feature.consecutivelogin.loginBonusModule
import com.raltevo.gacha.feature.pickgame.pickGameModule
import org.koin.core.context.loadKoinModules

fun injectFeature() = loadFeature

/**
 * Because of lazy delegation, later injectFeature calls reuse the cached result and load nothing
 * again.
 */
private val loadFeature by lazy {
    loadKoinModules(pickGameModule)
    loadKoinModules(loginBonusModule)
}
