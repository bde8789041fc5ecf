/*
 * Shows sort options as a single-choice list and reports the picked position. Each row click first
 * runs toggleSelection, which updates the shared selectedPosition and redraws the old row. Only
 * then does it call onItemSelected, so the callback sees the new value. bindView restores each
 * row's label and selected colors from selectedPosition on every bind.
 */
package gacha.feature.shop.search.executedsearch.sort

import android.graphics.Color
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.feature.shop.R
import kotlinx.android.synthetic.main.sort_filter_list_item.view.*

class SortTypesArrayAdapter(private val dataSource: Array<SortOption>) :
    RecyclerView.Adapter<SortTypesArrayAdapter.SingleViewHolder>() {

    var selectedPosition: Int = RecyclerView.NO_POSITION
    // Receives the position after the toggle, or NO_POSITION when the tap deselected; it must be
    // set before the first click.
    lateinit var onItemSelected: (Int) -> Unit

    var isDialogMode: Boolean = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleViewHolder =
        SingleViewHolder(parent)

    override fun onBindViewHolder(holder: SingleViewHolder, position: Int) {

        holder.bindView(dataSource[position])
        holder.itemView.setOnClickListener {
            holder.toggleSelection()
            // Example: with row 3 selected, tapping row 3 passes -1, while tapping row 1 passes 1
            // and row 3 is redrawn unselected.
            onItemSelected.invoke(selectedPosition)
        }
    }

    override fun getItemCount(): Int = dataSource.size

    inner class SingleViewHolder(viewGroup: ViewGroup) :
        BaseViewHolder<SortOption>(viewGroup, R.layout.sort_filter_list_item) {

        fun toggleSelection() {
            // The tapped row is styled at once, while the old row relies on its later rebind to
            // pick up the stored position.
            selectedPosition = if (selectedPosition != adapterPosition) {
                setViewSelected()
                notifyItemChanged(selectedPosition)
                adapterPosition
            } else {
                setViewUnSelected()
                notifyItemChanged(selectedPosition)
                RecyclerView.NO_POSITION
            }
        }

        override fun bindView(item: SortOption) {
            itemView.tv_sort_type_name.text = item.getTitle(context)
            if (selectedPosition == adapterPosition)
                setViewSelected()
            else
                setViewUnSelected()
        }

        private fun setViewUnSelected() {
            itemView.tv_sort_type_name.setTextColor(context.resources.getColor(R.color.black_light))
            ViewCompat.setBackgroundTintList(
                itemView.cl_sort_type_name,
                ContextCompat.getColorStateList(context, R.color.search_item_bg)
            )
        }

        private fun setViewSelected() {
            itemView.tv_sort_type_name.setTextColor(Color.WHITE)
            ViewCompat.setBackgroundTintList(
                itemView.cl_sort_type_name,
                ContextCompat.getColorStateList(context, R.color.new_theme_settings)
            )
        }
    }
}
