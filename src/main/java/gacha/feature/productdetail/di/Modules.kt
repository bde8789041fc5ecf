/*
 * Loads the product detail and product image Koin modules into the running Koin context.
 */
package gacha.feature.productdetail.di

import gacha.feature.productdetail.pager.frag.productImageModule
import gacha.feature.productdetail.productDetailModule
import org.koin.core.context.loadKoinModules

private val loadFeature by lazy {
    loadKoinModules(
            listOf(
                    productDetailModule,
                    productImageModule
            )
    )
}

/**
 * Later calls only return the cached lazy value, so the modules load once.
 */
fun injectFeature() = loadFeature
