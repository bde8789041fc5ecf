/*
 * Returns the default SharedPreferences for the Android context given to Koin;
 * scope.androidContext() throws if Koin was started without androidContext, so that setup must
 * happen before the first lookup.
 */
package gacha.common.data.di

import android.content.SharedPreferences
import android.preference.PreferenceManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SharedPreferencesDefinition : (Scope, DefinitionParameters) -> SharedPreferences {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(scope.androidContext())
    }

}
