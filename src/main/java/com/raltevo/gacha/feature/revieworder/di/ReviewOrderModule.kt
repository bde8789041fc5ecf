/*
 * Loads the review order Koin module once; injectFeature touches the lazy value, so repeat calls
 * do nothing.
 */
package com.raltevo.gacha.feature.revieworder.di

import com.raltevo.gacha.feature.revieworder.reviewOrderModule
import org.koin.core.context.loadKoinModules

private val loadFeature by lazy {
    loadKoinModules(reviewOrderModule)
}

fun injectFeature() {
    loadFeature
}
