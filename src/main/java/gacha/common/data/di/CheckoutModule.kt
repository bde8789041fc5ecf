/*
 * Wires checkout: one shared CheckoutApi, with new data sources and repositories made per
 * injection.
 */
package gacha.common.data.di

import org.koin.dsl.module

val checkoutModule = module {
    single { CheckoutApiDefinition.invoke(this, it) }
    factory { CheckoutDataSrcDefinition.invoke(this, it) }
    factory { CheckoutRepoDefinition.invoke(this, it) }
}
