/*
 * Makes AppButton an SHButton whose one- and two-argument constructors fall back to the
 * shButtonStyle theme attribute as default style.
 */
package gacha.common.presentation.ui.custom

import android.content.Context
import android.util.AttributeSet

import com.meldavik.android.common.ui.SHButton

import gacha.common.presentation.R

class AppButton : SHButton {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, R.attr.shButtonStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
