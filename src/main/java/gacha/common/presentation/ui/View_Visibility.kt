/*
 * Maps a boolean to VISIBLE, or else to GONE (frees the layout space) or INVISIBLE (keeps it).
 */
package gacha.common.presentation.ui

import android.view.View

fun View.toggleGone(
    show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}
fun View.toggleInvisible(
    show: Boolean) {
    visibility = if (show) View.VISIBLE else View.INVISIBLE
}
