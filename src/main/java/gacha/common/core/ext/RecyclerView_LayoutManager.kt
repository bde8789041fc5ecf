/*
 * Gives a RecyclerView a vertical linear layout, doing nothing when the context is null.
 */
package gacha.common.core.ext

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.linearLayoutManager(context: Context?) {
    context ?: return
    layoutManager = LinearLayoutManager(context)
}
