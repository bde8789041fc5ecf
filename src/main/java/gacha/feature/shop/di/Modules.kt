/*
 * Registers the shop feature's Koin modules, including the product search ones, through a lazy
 * property, so only the first injectFeature call runs the loadKoinModules calls and later calls
 * reuse the same result.
 */
package gacha.feature.shop.di

import gacha.feature.shop.categoryProductViewModel
import gacha.feature.shop.shopModule
import gacha.feature.shop.search.searchModule
import gacha.feature.shop.search.executedsearch.searchResultModule
import org.koin.core.context.loadKoinModules

private val loadFeature by lazy {
    loadKoinModules(shopModule)
    loadKoinModules(categoryProductViewModel)

    //Algolia Product search feature modules
    loadKoinModules(searchModule)
    loadKoinModules(searchResultModule)
}

fun injectFeature() =
    loadFeature
