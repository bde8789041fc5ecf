package gacha.common.presentation.ui.vm

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import org.koin.java.KoinJavaComponent

/**
 * This class is used to create viewmodel from [ViewModelProviders] and pass created view model in
 * provider factory
 */
object ViewModelProvidersHelper {
    /**
     * return viewmodel created from given [FragmentActivity] parent activity of this viewmodel
     */
    fun <VM : BaseViewModel> get(
        clazz: Class<VM>,
        activity: FragmentActivity
    ): VM {
        // Resolved from Koin on every call, even when the activity already holds a view model of
        // this class.
        val viewModel: BaseViewModel = KoinJavaComponent.get(clazz)
        // If the activity already stores a view model of this class, that one is returned and the
        // factory is not consulted.
        return ViewModelProviders.of(activity, ViewModelProviderFactory(viewModel)).get(clazz)
    }
}
