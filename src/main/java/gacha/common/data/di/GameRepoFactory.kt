/*
 * Koin definition that builds a GameRepo over a freshly resolved GameDataSrc and ignores any
 * definition parameters passed by the caller.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.game.GameDataSrc
import gacha.common.data.domain.be.game.GameRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GameRepoFactory : Function2<Scope, DefinitionParameters, GameRepo> {
  override operator fun invoke(scope: Scope, parameters: DefinitionParameters): GameRepo =
      GameRepo(scope.get<GameDataSrc>())
}
