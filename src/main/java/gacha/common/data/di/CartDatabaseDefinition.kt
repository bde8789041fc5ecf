/*
 * Creates the Room cart database from the Android context held by Koin, and cartModule registers
 * it as a single so every consumer shares one instance.
 */
package gacha.common.data.di

import androidx.room.Room
import gacha.common.data.db.cart.CartDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CartDatabaseDefinition : Function2<Scope, DefinitionParameters, CartDatabase> {
    /**
     * The name passed below picks the database file, so changing it opens a different, empty
     * database.
     */
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): CartDatabase = Room.databaseBuilder(
        scope.androidContext(),
        CartDatabase::class.java,
        "CartDatabase",
    ).build()
}
