/*
 * TextView that renders an htmlText attribute as styled text. The markup is parsed once during
 * construction in legacy mode. It is assigned in onFinishInflate, replacing any plain text set by
 * then. Without the attribute, the view's text is left as it was.
 */
package gacha.common.presentation.ui.custom

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import androidx.core.text.HtmlCompat
import com.meldavik.android.common.ui.SHTextView
import gacha.common.presentation.R

class AppTextView @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    defStyle: Int = R.attr.shTextViewStyle
) : SHTextView(context, attrs, defStyle) {

    private var htmlText: Spanned? = null

    init {
        resolveAttrs()
    }

    private fun resolveAttrs() {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.AppTextView)

            ta.getString(R.styleable.AppTextView_htmlText)?.let { html ->
                htmlText = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            ta.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        htmlText?.let { text = it }
    }

}
