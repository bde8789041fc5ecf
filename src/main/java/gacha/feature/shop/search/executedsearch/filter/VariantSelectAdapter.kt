/*
 * Shows product variants either all as text size chips or all as color swatches, chosen once by
 * isTextVariant, and lets the user pick at most one. The adapter-wide selectedPosition is the
 * single record of the choice. A click on a row's chip or swatch runs toggleSelection, which
 * reports the variant through onItemSelected, asks the old row to redraw and stores the new
 * position. bindView then rebuilds each row's tint, selected look and dimming from the item and
 * selectedPosition, so recycled rows show the right state.
 */
package gacha.feature.shop.search.executedsearch.filter

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.feature.productdetail.ProductVariantViewModel
import gacha.feature.productdetail.R
import kotlinx.android.synthetic.main.color_varient_item.view.*
import kotlinx.android.synthetic.main.text_varient_item.view.*

class VariantSelectAdapter(
    var dataSource: ArrayList<ProductVariantViewModel>,
    val isTextVariant: Boolean
) : RecyclerView.Adapter<VariantSelectAdapter.ViewHolder>() {

    // Called with true when a row is picked, unavailable ones included, and with false when the
    // selected row is tapped again; it must be assigned before the first click, as reading an
    // unset lateinit throws.
    lateinit var onItemSelected: (ProductVariantViewModel, Boolean) -> Unit

    // NO_POSITION means no variant is selected.
    var selectedPosition = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSource[position]

        holder.bindView(item)

        if (isTextVariant)
            // Set on each bind, replacing the old listener; the holder reads adapterPosition at
            // click time instead of capturing the bound position.
            holder.itemView.tv_size_variant.setOnClickListener {
                holder.toggleSelection()
            }
        else
            holder.itemView.iv_color_variant.setOnClickListener {
                holder.toggleSelection()
            }
    }

    override fun getItemCount(): Int = dataSource.size

    inner class ViewHolder(viewGroup: ViewGroup) : BaseViewHolder<ProductVariantViewModel>(
        viewGroup,
        if (isTextVariant) R.layout.text_varient_item else R.layout.color_varient_item
    ) {
        fun toggleSelection() {

            // Worked case: with row 2 selected, tapping available row 5 reports variant 5 with
            // true, redraws row 2 and stores 5. Tapping unavailable row 4 instead also redraws row
            // 2 but stores NO_POSITION, so the old choice is cleared too.
            selectedPosition = if (selectedPosition != adapterPosition) {
                onItemSelected.invoke(dataSource[adapterPosition], true)
                // Runs while selectedPosition still holds the old row; RecyclerView rebinds on a
                // later layout pass, after the new value is stored, so the old row then draws
                // unselected.
                notifyItemChanged(selectedPosition)
                // Unavailable variants are reported but never stay selected
                if (dataSource[adapterPosition].isNotAvaliable)
                    RecyclerView.NO_POSITION
                else {
                    setViewSelected()
                    adapterPosition
                }
            } else {
                setViewUnSelected()
                onItemSelected.invoke(dataSource[adapterPosition], false)
                notifyItemChanged(selectedPosition)
                RecyclerView.NO_POSITION
            }
        }

        override fun bindView(item: ProductVariantViewModel) {

            if (isTextVariant)
                itemView.tv_size_variant.text = item.title
            else
                if ((item.hex != null) && (item.color?.toLowerCase() != "white")) {
                    // Color.parseColor throws IllegalArgumentException if hex is not in a format
                    // it accepts.
                    val color = Color.parseColor(item.hex)
                    itemView.iv_color_variant.setColorFilter(
                        color,
                        PorterDuff.Mode.MULTIPLY
                    )
                } else {
                    // A recycled row may still carry the last variant's color
                    itemView.iv_color_variant.clearColorFilter()
                }


            // The selected look comes from the shared state, not the view, since a recycled view
            // may still show another row's selection.
            if (selectedPosition == adapterPosition)
                setViewSelected()
            else
                setViewUnSelected()

            // Unavailable rows are only dimmed to half opacity. They stay clickable and still
            // reach toggleSelection. Available rows are set back to full opacity, as a recycled
            // row may have been dimmed.
            if (item.isNotAvaliable)
                if (isTextVariant)
                    disableTextVariant()
                else
                    disableColorVariant()
            else
                (if (isTextVariant) itemView.cl_size_variant else itemView.cl_color_variant).alpha = 1f
        }

        private fun disableTextVariant() {
            itemView.cl_size_variant.alpha = 0.5f
        }

        private fun disableColorVariant() {
            itemView.cl_color_variant.alpha = 0.5f
        }

        private fun setViewUnSelected() {

            if (isTextVariant) {
                itemView.tv_size_variant.apply {
                    isSelected = false
                }
                itemView.tv_size_variant.setBackgroundResource(R.drawable.text_varient_default_boarder)
            } else {
                itemView.iv_color_variant.apply {
                    isSelected = false
                }
                itemView.iv_color_variant.setBackgroundResource(R.drawable.color_varient_default_boarder)

            }
        }

        /**
         * The view's selected state and its border drawable change together; setViewUnSelected
         * undoes both.
         */
        private fun setViewSelected() {

            if (isTextVariant) {
                itemView.tv_size_variant.apply {
                    isSelected = true
                }
                itemView.tv_size_variant.setBackgroundResource(R.drawable.text_varient_selected_boarder)
            } else {
                itemView.iv_color_variant.apply {
                    isSelected = true
                }
                itemView.iv_color_variant.setBackgroundResource(R.drawable.color_varient_selected_boarder)

            }
        }
    }
}
