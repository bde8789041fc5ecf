/*
 * Hands the module being built to GameModuleDeclaration; nothing else is declared here.
 */
package gacha.common.data.di

import org.koin.dsl.module

val gameModule = module { GameModuleDeclaration(this) }
