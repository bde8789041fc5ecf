/*
 * Lists OddViewModel rows, each showing earnings, multiplier and odds text, and replaceAllItems
 * swaps the list and redraws every row. Earnings arrive as a string and are reformatted in the
 * view holder.
 */
package gacha.common.presentation.feature.game

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import gacha.common.presentation.R
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.custom.AppTextView

class GamesOddAdapter(private val cost: Int) :
    RecyclerView.Adapter<GamesOddAdapter.GamesOddViewHolder>() {

    /**
     * The list starts empty, so getItemCount returns zero until replaceAllItems is called.
     */
    private var odds: List<OddViewModel> = mutableListOf()

    override fun getItemCount(): Int {
        return odds.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GamesOddViewHolder {
        return GamesOddViewHolder(parent)
    }

    fun replaceAllItems(items: List<OddViewModel>) {
        odds = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GamesOddViewHolder, position: Int) {
        holder.bindView(odds[position])
    }

    class GamesOddViewHolder(viewGroup: ViewGroup) :
        BaseViewHolder<OddViewModel?>(viewGroup, R.layout.item_game_odd) {

        override fun bindView(item: OddViewModel?) {
            // A null item leaves the row's views unchanged.
            item?.let { model ->
                val tvEarnings = itemView.findViewById<AppTextView>(R.id.tvEarning)
                tvEarnings.text = model.earnings().formatEarnings()

                val tvMultiplier = itemView.findViewById<AppTextView>(R.id.tvMultiply)
                tvMultiplier.text = model.multiplier()

                val tvOdd = itemView.findViewById<AppTextView>(R.id.tvOdd)
                tvOdd.text = model.odds()
            }
        }

        // Grouped digits below a million, millions with two decimals otherwise
        private fun String.formatEarnings(): String {
            // The string must parse as an integer. For example, 250000 becomes 250,000 and 2500000
            // becomes 2.50M, with grouping and decimal marks following the default locale.
            return if (this.toInt() < 1_000_000) {
                "%,d".format(this@formatEarnings.toInt())
            } else {
                // Dividing by 1e6 turns the Float into a Double.
                val millions: Double = this@formatEarnings.toFloat() / 1e6
                "%.2fM".format(millions)
            }
        }
    }
}
