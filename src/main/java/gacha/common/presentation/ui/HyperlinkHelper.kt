package gacha.common.presentation.ui

import android.os.Build
import android.text.Html
import android.text.Spanned

/**
 * Helper for turning text into clickable HTML hyperlinks.
 * e.g.
 * hyperlink(
 *      title = title,
 *      link = link
 * )
 */
object HyperlinkHelper {

    fun hyperlink(
        prefix: String? = null,
        title: String,
        link: String
    ): Spanned {
        // The colon and space are always emitted, so a null prefix yields ": title".
        return fromHtml("${prefix ?: ""}: <a href=\"$link\">$title</a>")
    }

    private fun fromHtml(text: String): Spanned {
        // The two-argument fromHtml exists only from API 24; older devices fall back to the
        // deprecated form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
    }
}
