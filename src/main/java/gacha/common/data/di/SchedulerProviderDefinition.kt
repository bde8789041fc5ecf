/*
 * Builds a SchedulerProvider in which database and network work both run on Schedulers.io(),
 * RxJava's cached thread pool for blocking I/O, while mainScheduler delivers work to the Android
 * main thread.
 */
package gacha.common.data.di

import gacha.common.core.util.rx.SchedulerProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SchedulerProviderDefinition : (Scope, DefinitionParameters) -> SchedulerProvider {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): SchedulerProvider {
        return SchedulerProvider(
            databaseScheduler = Schedulers.io(),
            networkScheduler = Schedulers.io(),
            mainScheduler = AndroidSchedulers.mainThread()
        )
    }

}
