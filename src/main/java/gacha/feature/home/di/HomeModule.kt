/*
 * Registers the home feature's Koin modules once. The lazy property makes the loadKoinModules
 * calls on first access, and injectFeature only reads that property, so repeated calls load
 * nothing again.
 */
package gacha.feature.home.di

import gacha.feature.home.homeEmptyViewModel
import gacha.feature.home.homeModule
import gacha.feature.home.homeViewPagerViewModule
import gacha.feature.home.homeVendingMachineViewModel
import gacha.feature.home.notification.claimDiamondsModule
import gacha.feature.home.notification.notificationModule

import org.koin.core.context.loadKoinModules

private val loadFeature by lazy {
    loadKoinModules(homeModule)
    loadKoinModules(homeViewPagerViewModule)
    loadKoinModules(homeEmptyViewModel)
    loadKoinModules(homeVendingMachineViewModel)
    loadKoinModules(notificationModule)
    loadKoinModules(claimDiamondsModule)
}

fun injectFeature() = loadFeature
