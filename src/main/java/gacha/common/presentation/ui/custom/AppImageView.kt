/*
 * Makes AppImageView an SHImageView whose one- and two-argument constructors use the
 * shImageViewStyle theme attribute as default style.
 */
package gacha.common.presentation.ui.custom

import android.content.Context
import android.util.AttributeSet

import com.meldavik.android.common.ui.SHImageView

import gacha.common.presentation.R

class AppImageView : SHImageView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, R.attr.shImageViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
