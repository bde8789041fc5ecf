/*
 * Lets XML layouts inflate this SHTextView subclass through the Java overloads that @JvmOverloads
 * generates, with the theme's shTextViewStyle as the default style.
 */
package gacha.common.presentation.ui

import android.content.Context
import android.util.AttributeSet
import com.meldavik.android.common.ui.SHTextView
import gacha.common.presentation.R

class BaseTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.shTextViewStyle) :
    SHTextView(context, attrs, defStyleAttr) {
}
