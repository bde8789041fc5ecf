/*
 * Makes AppEditText an open EditText whose one- and two-argument constructors use the
 * shEditTextStyle theme attribute as default style.
 */
package gacha.common.presentation.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

import gacha.common.presentation.R

open class AppEditText : EditText {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, R.attr.shEditTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
