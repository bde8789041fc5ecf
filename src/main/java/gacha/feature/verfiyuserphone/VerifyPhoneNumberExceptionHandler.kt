package gacha.feature.verfiyuserphone

import com.google.gson.Gson
import com.meldavik.android.common.util.SHResources

import gacha.common.data.model.ApiErrorResponse

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import retrofit2.HttpException

/**
 * A coroutine exception handler which
 * handles all kinds of exceptions which may
 * occur in a coroutine's execution block
 *
 * @property model [VerifyPhoneNumberViewModel]
 */
internal class VerifyPhoneNumberExceptionHandler(private val model: VerifyPhoneNumberViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    /**
     * This function handles the thrown error from the
     * viewModelScope coroutines
     *
     * @param context The context of the failed coroutine
     * @param exception The exception which was thrown in
     *                  the coroutine execution
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Generic fallback, shown whenever the error body cannot be read or mapped to a message.
        var message = SHResources.getString(gacha.common.presentation.R.string.oops_something_went_wrong)
        try {
            // Non-HTTP exceptions give a null body; any parsing failure is caught below and the
            // fallback kept.
            val json = (exception as? HttpException)?.response()?.errorBody()?.string()
            val errorResponse = Gson().getAdapter<ApiErrorResponse>(ApiErrorResponse::class.java)
                .fromJson(json)

            message = model.verifyPhoneError(errorResponse) ?: message
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally block always publishes a message and clears loading, because the failed
            // block never reaches its own reset.
            model.isError.value = message
            model.toggleLoading.value = false
        }
    }
}
