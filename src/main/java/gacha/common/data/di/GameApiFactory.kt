/*
 * Koin definition that builds the GameApi service through RetrofitHelper on the OkHttpClient
 * resolved from Koin, so its requests go through that client's interceptors; GameModuleDeclaration
 * registers it as a single, so this runs once per context.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.game.GameApi
import gacha.common.data.util.RetrofitHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import okhttp3.OkHttpClient

internal object GameApiFactory : Function2<Scope, DefinitionParameters, GameApi> {
  override operator fun invoke(scope: Scope, parameters: DefinitionParameters): GameApi =
      RetrofitHelper.createService("https://api.service.example/v1/", scope.get<OkHttpClient>(),
          GameApi::class.java)
}
