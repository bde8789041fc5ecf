package com.app.events

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * A new module on each call; com.app.events.di.injectFeature loads it once.
 */
fun getEventsNewsViewModule(): Module = module {
    viewModel { EventsNewsViewModel(get()) }
}
