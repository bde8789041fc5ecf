/*
 * Wraps the default SharedPreferences, resolved from Koin, in SharedPref; both are singletons, so
 * every caller shares one wrapper.
 */
package gacha.common.data.di

import android.content.SharedPreferences
import gacha.common.data.pref.SharedPref
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SharedPrefDefinition : (Scope, DefinitionParameters) -> SharedPref {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): SharedPref {
        return SharedPref(scope.get<SharedPreferences>())
    }

}
