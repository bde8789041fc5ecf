/*
 * Hands the module being built to EventsNewsModuleDeclaration; nothing else is declared here.
 */
package gacha.common.data.di

import org.koin.dsl.module

val eventsNewsModule = module { EventsNewsModuleDeclaration(this) }
