/*
 * Groups a code, message, class name, name and SubErrorData entries as one immutable value.
 */
package gacha.common.data.model

data class Data(
        val className: String,
        val code: Int,
        val data: List<SubErrorData>,
        val message: String,
        val name: String
)
