/*
 * Loads the favorite Koin module once, however often injectFeature runs.
 */
package gacha.feature.favorite.di

import gacha.feature.favorite.favoriteModule
import org.koin.core.context.loadKoinModules

private val loadFeature by lazy { loadKoinModules(favoriteModule) }

fun injectFeature() = loadFeature
