/*
 * Adds the data layer's Koin modules to the running Koin context in a single call, which makes
 * their definitions resolvable.
 */
package gacha.common.data.di

import org.koin.core.context.loadKoinModules

internal object DataModuleLoader : Function0<Unit> {
  override operator fun invoke(): Unit {
    loadKoinModules(listOf(dataManagerModule, prefModule, okHttpModule, authModule, customerModule,
        gameModule, payModule, shopifyModule, shopifyDiamondsModule, shopifyTicketsModule,
        shopifyAuthModule, shopifyProductModule, cartModule, shopifyAddressModule, checkoutModule,
        collectionsOrderModule, myOrdersModule, eventsNewsModule, adsRewardModule,
        notificationModule, searchesModule))
  }
}

/**
 * Koin must already be started, because loadKoinModules extends an existing context rather than
 * creating one.
 */
fun loadDataModule() = DataModuleLoader()
