/*
 * Koin definition that wraps the GameApi single in a new GameDataSrc on every call and ignores any
 * parameters passed to get.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.game.GameApi
import gacha.common.data.domain.be.game.GameDataSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GameDataSrcFactory : Function2<Scope, DefinitionParameters, GameDataSrc> {
  override operator fun invoke(scope: Scope, parameters: DefinitionParameters): GameDataSrc =
      GameDataSrc(scope.get<GameApi>())
}
