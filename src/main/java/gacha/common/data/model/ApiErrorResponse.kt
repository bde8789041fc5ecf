/*
 * Error body that the API returns, with a numeric code and a message.
 */
package gacha.common.data.model

data class ApiErrorResponse(
    val className: String,
    val code: Int,
    val data: Data,
    val errors: Errors,
    val message: String,
    val name: String
)
