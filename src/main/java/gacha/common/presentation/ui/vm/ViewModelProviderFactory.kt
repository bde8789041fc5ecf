package gacha.common.presentation.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Hands the given, already created view model to [androidx.lifecycle.ViewModelProviders].
 */
class ViewModelProviderFactory(private val viewModel: BaseViewModel) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = viewModel as T
}
