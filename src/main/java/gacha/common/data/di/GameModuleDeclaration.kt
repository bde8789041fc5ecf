/*
 * Registers the game chain on a Koin module: one GameApi per context, with GameDataSrc and
 * GameRepo rebuilt from it on every lookup.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.game.GameApi
import gacha.common.data.domain.be.game.GameDataSrc
import gacha.common.data.domain.be.game.GameRepo
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

internal object GameModuleDeclaration : Function1<Module, Unit> {
  override operator fun invoke(module: Module): Unit {
    val single = BeanDefinition<GameApi>(null, null, GameApi::class)
    single.definition = GameApiFactory
    // Kind.Single caches the first instance, so every game data source shares one API client.
    single.kind = Kind.Single
    module.declareDefinition(single, Options(false, false))

    // Declaration order does not matter here, because dependencies resolve when get is called, not
    // when they are declared.
    val factory = BeanDefinition<GameDataSrc>(null, null, GameDataSrc::class)
    factory.definition = GameDataSrcFactory
    factory.kind = Kind.Factory
    module.declareDefinition(factory, Options(false, false))

    val factory_2 = BeanDefinition<GameRepo>(null, null, GameRepo::class)
    factory_2.definition = GameRepoFactory
    factory_2.kind = Kind.Factory
    module.declareDefinition(factory_2, Options(false, false))
  }
}
