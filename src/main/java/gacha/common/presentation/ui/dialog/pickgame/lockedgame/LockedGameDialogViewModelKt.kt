/*
 * Registers a Koin module that builds LockedGameDialogViewModel, resolving its one constructor
 * argument with get().
 */
package gacha.common.presentation.ui.dialog.pickgame.lockedgame

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val lockedGameDialogViewModel = module {
    viewModel { LockedGameDialogViewModel(get()) }
}
