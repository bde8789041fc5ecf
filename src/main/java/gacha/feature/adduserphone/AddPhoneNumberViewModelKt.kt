/*
 * Koin module that builds AddPhoneNumberViewModel with a DataManager from the graph.
 */
package gacha.feature.adduserphone

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val addPhoneNumberModule = module {
    viewModel { AddPhoneNumberViewModel(get()) }
}
