/*
 * Lists UnclaimedNotificationBonuses entries in a RecyclerView, with one row per entry showing its
 * title and its diamond amount. itemsList is a public var that is read on every count and bind,
 * and assigning it does not notify the adapter by itself.
 */
package gacha.feature.home.notification

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gacha.common.data.model.UnclaimedNotificationBonuses
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.custom.AppTextView
import gacha.feature.home.R
import java.text.NumberFormat

class UnclaimedNotificationBonusesAdapter(var itemsList : List<UnclaimedNotificationBonuses>) : RecyclerView.Adapter<UnclaimedNotificationBonusesAdapter.UnclaimedNotificationBonusesViewHolder>() {

    override fun getItemCount(): Int {
        return itemsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnclaimedNotificationBonusesViewHolder {
        return UnclaimedNotificationBonusesViewHolder(parent)
    }

    override fun onBindViewHolder(holder: UnclaimedNotificationBonusesViewHolder, position: Int) {
        holder.bindView(itemsList[position])
    }

    class UnclaimedNotificationBonusesViewHolder(viewGroup: ViewGroup) : BaseViewHolder<UnclaimedNotificationBonuses>(viewGroup, R.layout.claim_diamonds_list_item) {
        override fun bindView(item: UnclaimedNotificationBonuses) {
            itemView.findViewById<AppTextView>(R.id.title).text = item.title
            // The amount is grouped for the default locale before it goes into the number_diamonds
            // string. For example, 12500 becomes "12,500" in an English locale.
            itemView.findViewById<AppTextView>(R.id.value).text = context.getString(R.string.number_diamonds, NumberFormat.getIntegerInstance().format(item.amount))
        }
    }
}
