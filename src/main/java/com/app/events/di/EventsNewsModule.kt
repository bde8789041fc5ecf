/*
 * Loads the events/news Koin module once, however often injectFeature is called.
 */
package com.app.events.di

import com.app.events.getEventsNewsViewModule
import org.koin.core.context.loadKoinModules

private val loadFeature by lazy {
    loadKoinModules(getEventsNewsViewModule())
}

fun injectFeature() = loadFeature
