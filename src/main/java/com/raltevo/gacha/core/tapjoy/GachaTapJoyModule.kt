package com.raltevo.gacha.core.tapjoy

import org.koin.dsl.module

/**
 * One placement for the whole app.
 */
val gachaTapJoyModule = module {
    single { GachaTapJoy() }
}
