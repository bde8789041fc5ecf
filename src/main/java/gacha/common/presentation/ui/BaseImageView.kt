/*
 * Lets XML layouts inflate this SHImageView subclass through the Java overloads that @JvmOverloads
 * generates, with the theme's shImageViewStyle as the default style.
 */
package gacha.common.presentation.ui

import android.content.Context
import android.util.AttributeSet
import com.meldavik.android.common.ui.SHImageView
import gacha.common.presentation.R

class BaseImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.shImageViewStyle) :
    SHImageView(context, attrs, defStyleAttr) {
}
