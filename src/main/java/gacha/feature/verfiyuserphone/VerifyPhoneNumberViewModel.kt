package gacha.feature.verfiyuserphone

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.meldavik.android.common.util.SHResources

import gacha.common.data.DataManager
import gacha.common.data.model.ApiErrorResponse
import gacha.common.data.model.VerifyPhoneNumberForUserRequest
import gacha.common.data.model.VerifyPhoneNumberRequest
import gacha.common.presentation.ui.vm.BaseViewModel

import kotlinx.coroutines.launch

/**
 * This ViewModel is used to talk to the repository and retrieve
 * the required items for the verification of a user and user's
 * phone.
 *
 * @param dataManager The data manager
 */
class VerifyPhoneNumberViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    // Initialising the coroutine exception handler
    private val coroutineExceptionHandler = VerifyPhoneNumberExceptionHandler(this)

    // Initialising the livedata fields
    val isError = MutableLiveData<String>()
    val isVerifyPhoneNumberError = MutableLiveData<Boolean>()
    val status = MutableLiveData<String>()
    val verifiedPhoneNumber = MutableLiveData<String>()

    /**
     * Asks the customer repository whether the given
     * phone number is valid and publishes the phone
     * number returned in the response.
     *
     * @param phoneNumber The phone number which is to be
     *                    used to verify the user
     */
    fun verifyUserPhone(phoneNumber: String) {
        // A repository failure skips the rest of this block, so the handler's finally clears the
        // loading flag and publishes the error message instead.
        viewModelScope.launch(coroutineExceptionHandler) {

            toggleLoading.value = true

            val res = dm.customerRepo.verifyPhoneNumberIsValid(
                VerifyPhoneNumberRequest(phoneNumber)
            )

            // Publishes the number returned by the server, not the one passed in, so observers see
            // it as the server formats it.
            verifiedPhoneNumber.value = res.phone_number

            // Reached only on success; on failure the handler resets the flag.
            toggleLoading.value = false
        }
    }

    /**
     * Verifies the phone number of the user with the given
     * code and publishes the returned status.
     */
    fun verifyUserPhone(phoneNumber: String, code: String) {
        viewModelScope.launch(coroutineExceptionHandler) {

            toggleLoading.value = true

            // Publishes only the status field; a failure lands in the handler and leaves status
            // unchanged.
            status.value = dm.customerRepo.verifyPhoneNumberForUser(
                VerifyPhoneNumberForUserRequest(phoneNumber, code)
            ).status

            toggleLoading.value = false
        }
    }

    /**
     * A function that is called by the exception handler
     * when an exception is thrown in the viewModelScope
     *
     * @param errorResponse The error response in the
     *                      form of an [ApiErrorResponse]
     * @return a customised message if the error code is 400,
     *         otherwise the message of the [ApiErrorResponse]
     */
    internal fun verifyPhoneError(errorResponse: ApiErrorResponse?): String? {
        // With a null response this returns null, so the handler keeps its generic message. Codes
        // other than 400 pass the server message through, which may itself be null.
        var message = errorResponse?.message
        if (errorResponse != null) {
            if (errorResponse.code == 400) {
                // A 400 shows the local invalid-number text in place of the server message.
                message = SHResources.getString(gacha.feature.cart.R.string.invalid_phone_number)
            }
        }
        return message
    }
}
