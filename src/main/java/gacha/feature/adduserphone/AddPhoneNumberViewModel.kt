/*
 * Checks a phone number through the customer repository and publishes the result as LiveData. On
 * success, the returned number goes to verifiedPhoneNumber and loading is cleared. On any failure,
 * the shared exception handler turns an HTTP error body into a user message, posts it to isError
 * and also clears loading.
 */
package gacha.feature.adduserphone

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.meldavik.android.common.util.SHResources
import gacha.common.data.DataManager
import gacha.common.data.model.ApiErrorResponse
import gacha.common.data.model.VerifyPhoneNumberRequest
import gacha.common.presentation.ui.vm.BaseViewModel
import gacha.feature.cart.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AddPhoneNumberViewModel(
    dataManager: DataManager
) : BaseViewModel(dataManager) {

    val isError = MutableLiveData<String>()
    val verifiedPhoneNumber = MutableLiveData<String>()

    fun verifyUserPhone(phoneNumber: String) {
        viewModelScope.launch(coroutineExceptionHandler) {
            toggleLoading.value = true
            val result = dm.customerRepo.verifyPhoneNumberIsValid(VerifyPhoneNumberRequest(phoneNumber))
            verifiedPhoneNumber.value = result.phone_number
            toggleLoading.value = false
        }
    }

    /**
     * Starts from the generic message. Any exception while reading or parsing the error body is
     * caught, and the generic message is kept.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        var errorDesc =  SHResources.getString(gacha.common.presentation.R.string.oops_something_went_wrong)
        try {
            val convertedErrorBody = (throwable as? HttpException)?.response()?.errorBody()?.string()
            val errorResponse: ApiErrorResponse? = Gson()
                .getAdapter(ApiErrorResponse::class.java)
                .fromJson(convertedErrorBody)
            errorDesc = verifyPhoneError(errorResponse) ?: errorDesc
        }catch (e: Exception){
            e.printStackTrace()
        }finally {
            isError.value = errorDesc
            toggleLoading.value = false
        }
    }

    /**
     * Maps the message "phone_number is existing" to the exists string, and code 400 to the
     * invalid-number string. Otherwise it returns the server message. A null error, or an error
     * with no message, yields null, so the caller keeps the generic text.
     */
    @VisibleForTesting
    internal fun verifyPhoneError(error: ApiErrorResponse?) =
        if (error?.message.equals("phone_number is existing")) {
            SHResources.getString(R.string.error_phone_number_exists)
        } else if (error?.code == 400 ){
            SHResources.getString(R.string.invalid_phone_number)
        }else error?.message
}
