/*
 * Starts the global Koin container bound to the given Android context, then loads the data
 * bindings, the main and five tutorial modules, two dialog view-model modules, and the
 * appsFlyerModule and gachaTapJoyModule definitions so later get() lookups can resolve them.
 */
package com.raltevo.gacha.di

import android.content.Context
import com.raltevo.gacha.core.appsflyer.appsFlyerModule
import com.raltevo.gacha.core.tapjoy.gachaTapJoyModule
import com.raltevo.gacha.mainModule
import com.raltevo.gacha.tutorial.tutorial1Module
import com.raltevo.gacha.tutorial.tutorial2Module
import com.raltevo.gacha.tutorial.tutorial3Module
import com.raltevo.gacha.tutorial.tutorial4Module
import com.raltevo.gacha.tutorial.tutorial5Module
import gacha.common.data.di.injectDataModule
import gacha.common.presentation.ui.dialog.pickgame.lockedgame.lockedGameDialogViewModel
import gacha.common.presentation.ui.dialog.pickgame.noEnoughDialogViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin

object KoinInjector {

    fun inject(context: Context) {

        // loadKoinModules adds definitions to the global context that startKoin creates, so this
        // call must come before every module load below.
        startKoin {
            androidContext(context)
        }

        injectDataModule()
        injectAppModule()

        loadKoinModules(appsFlyerModule)
        loadKoinModules(gachaTapJoyModule)
    }

    /**
     * Loads the modules defined by the app and by the common presentation dialogs.
     */
    private fun injectAppModule() {

        loadKoinModules(mainModule)
        loadKoinModules(tutorial1Module)
        loadKoinModules(tutorial2Module)
        loadKoinModules(tutorial3Module)
        loadKoinModules(tutorial4Module)
        loadKoinModules(tutorial5Module)
        loadKoinModules(lockedGameDialogViewModel)
        loadKoinModules(noEnoughDialogViewModel)
    }
}
