/*
 * Registers a Koin module that builds NoEnoughDialogViewModel from one dependency resolved through
 * get().
 */
package gacha.common.presentation.ui.dialog.pickgame

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val noEnoughDialogViewModel: Module = module {
    viewModel<NoEnoughDialogViewModel> { NoEnoughDialogViewModel(get()) }
}
