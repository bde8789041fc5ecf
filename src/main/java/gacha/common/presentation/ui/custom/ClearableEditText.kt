package gacha.common.presentation.ui.custom

import android.content.Context
import android.util.AttributeSet

/**
 * Text field whose text the screen clears once it has used it (the search field).
 */
class ClearableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppEditText(context, attrs)
