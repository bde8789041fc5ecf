/*
 * Creates the CheckoutApi service through RetrofitHelper with the scope's OkHttp client, and
 * checkoutModule registers it as a single so it is built once.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.checkout.CheckoutApi
import gacha.common.data.util.RetrofitHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CheckoutApiDefinition : Function2<Scope, DefinitionParameters, CheckoutApi> {
    /**
     * Retrofit requires a base URL that ends in a slash, since relative endpoint paths resolve
     * against it.
     */
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): CheckoutApi = RetrofitHelper.createService(
        baseUrl = "https://api.shop-backend.example/v1/",
        client = scope.get(), // Provides OkHttpClient instance
        clazz = CheckoutApi::class.java,
    )
}
