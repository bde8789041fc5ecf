package gacha.common.presentation.ui.edittext

/**
 * One text change of a field: its text [query] at the [type] of TextWatcher callback.
 */
data class EditTextFlow(val query: String, val type: Type) {

    enum class Type { BEFORE, ON, AFTER }
}
