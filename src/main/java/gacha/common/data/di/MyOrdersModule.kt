/*
 * Builds a Koin module by handing its definition scope to MyOrdersModuleDeclaration.
 */
package gacha.common.data.di

import org.koin.dsl.module

val myOrdersModule = module { MyOrdersModuleDeclaration(this) }
