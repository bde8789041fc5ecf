/*
 * Shows a prefixed HTML anchor in a TextView; LinkMovementMethod makes taps on it follow the link.
 */
package gacha.common.presentation.ui

import android.text.method.LinkMovementMethod
import android.widget.TextView

fun TextView.hyperlink(
    title: String, link: String, prefix: String? = null
) {
    text = HyperlinkHelper.hyperlink(prefix, title, link)
    movementMethod = LinkMovementMethod.getInstance()
}
