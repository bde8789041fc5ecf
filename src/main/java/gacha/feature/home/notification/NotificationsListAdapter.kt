/*
 * Shows Notification items in a RecyclerView. Each row has a title, an optional body and a type
 * badge, and a tap on a row is reported through onItemSelected. The adapter reads itemsList on
 * every count and bind, so replaceAllItems swaps the data and forces every row to bind again. Each
 * bind hides the body before filling it, because a recycled row can still show the previous item's
 * body.
 */
package gacha.feature.home.notification

import android.content.res.ColorStateList
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import gacha.common.data.model.Notification
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.custom.AppTextView
import gacha.feature.home.R

class NotificationsListAdapter(
    var itemsList :List<Notification>,
    private val onItemSelected : (Notification) -> Unit) : RecyclerView.Adapter<NotificationsListAdapter.NotificationsViewHolder>(){

    override fun getItemCount(): Int {
        return itemsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationsViewHolder {
        return NotificationsViewHolder(parent)
    }

    override fun onBindViewHolder(holder: NotificationsViewHolder, position: Int) {
        holder.bindView(itemsList[position])
    }

    /**
     * Replaces the whole list and redraws every row without any per-item diffing, so passing an
     * identical list still rebinds all visible rows.
     */
    fun replaceAllItems(items : List<Notification>) {
        itemsList = items
        notifyDataSetChanged()
    }

    /**
     * Declared inner so each row can call the adapter's onItemSelected callback.
     */
    inner class NotificationsViewHolder(viewGroup: ViewGroup) : BaseViewHolder<Notification>(viewGroup,
        R.layout.notification_item_list_fragment_dialog) {
        override fun bindView(item: Notification) {
            // Hidden first so a row recycled from an item with a message does not show that text
            // for an item whose message is null; it is made visible again below only when message
            // is non-null.
            itemView.findViewById<AppTextView>(R.id.tv_notification_body).gone()
            itemView.setOnClickListener {
                onItemSelected.invoke(item)
            }
            itemView.findViewById<AppTextView>(R.id.tv_notification_title).apply {
                text = item.title
            }
           item.message?.let { message ->
               itemView.findViewById<AppTextView>(R.id.tv_notification_body).apply {
                   text = message
               }
               itemView.findViewById<AppTextView>(R.id.tv_notification_body).apply {
                   visible()
               }
           }

            // Runs only for a non-null type; the badge view is not reset in this bind when type is
            // null.
            item.type?.let { type ->
                val iconId = when {
                    type == NotificationType.SHIPPING.value -> R.drawable.ic_shipping_notifcation
                    type == NotificationType.GLOBAL_PLAY.value -> R.drawable.ic_play_notifcation
                    type == NotificationType.GLOBAL_GAME.value -> R.drawable.ic_game_notifcation
                    type == NotificationType.GLOBAL_SETTINGS.value -> R.drawable.ic_setting_notifcation
                    else -> -1
                }

                // The same type also picks the short label drawn on the badge; an unrecognised
                // type gets an empty label.
                val text = when {
                    type == NotificationType.SHIPPING.value -> "SH"
                    type == NotificationType.GLOBAL_PLAY.value -> "P"
                    type == NotificationType.GLOBAL_GAME.value -> "G"
                    type == NotificationType.GLOBAL_SETTINGS.value -> "SE"
                    else -> ""
                }

                itemView.findViewById<AppTextView>(R.id.iv_notification_item).apply {
                    visible()
                    this.text = text
                    // Example: an unrecognised type yields iconId -1 and an empty label, so the
                    // badge is a blank view tinted white.
                    if (iconId == -1) {
                        backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                    } else
                        setBackgroundResource(iconId)
                }
            }
        }
    }
}
