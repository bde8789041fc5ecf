/*
 * Describes one error entry: a code, the fields it concerns, and a message.
 */
package gacha.common.data.model

data class SubErrorData(
    val code: String,
    val field: List<String>,
    val message: String

)
