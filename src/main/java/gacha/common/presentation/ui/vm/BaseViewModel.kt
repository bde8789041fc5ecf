package gacha.common.presentation.ui.vm

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortalin.coroutinerequester.RequestOptions
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.pref.SharedPref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Base of the screens' view models: the data manager, the loading and error events the base screens
 * observe, requests and analytics events.
 */
abstract class BaseViewModel(val dm: DataManager) : ViewModel() {

    val pref: SharedPref
        get() = dm.pref

    val toggleLoading = MutableLiveData<Boolean>()
    val showError = MutableLiveData<String>()
    val showErrorRes = MutableLiveData<Int>()

    /**
     * Runs [block] on the main thread with the loading flag raised; a failure is posted to
     * [showError] with its message (for an HTTP error, e.g. "HTTP 403 ..."). Inside [block], this
     * is the view model.
     */
    fun request(options: RequestOptions = RequestOptions(), block: suspend () -> Unit): Job =
        viewModelScope.launch {
            toggleLoading.value = true
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                showError.value = e.message.orEmpty()
            } finally {
                toggleLoading.value = false
            }
        }

    /**
     * Logs [name] to Firebase Analytics with [params] as string parameters.
     */
    fun logEvent(name: String, params: Map<String, String?>? = null) {
        val bundle = Bundle()
        params?.forEach { (key, value) -> bundle.putString(key, value) }
        App.firebaseAnalytics.logEvent(name, bundle)
    }
}
