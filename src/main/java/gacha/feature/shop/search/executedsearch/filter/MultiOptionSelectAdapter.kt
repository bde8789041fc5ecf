/*
 * Shows filter options as a toggleable list and reports each click through onItemSelected. A click
 * goes from the row listener set in onBindViewHolder to ViewHolder.toggleSelection, which flips
 * the option's isChecked flag and restyles the row, and then the callback runs. Outside dialog
 * mode each toggle re-sorts dataSource so that checked options come first, ordered by index, and
 * the whole list is redrawn. In dialog mode the order stays by index and only the clicked row
 * refreshes. The inner ViewHolder reads and writes the adapter's dataSource directly, so both work
 * on one list.
 */
package gacha.feature.shop.search.executedsearch.filter

import android.graphics.Color
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.meldavik.android.common.extension.toArrayList
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.custom.AppTextView
import gacha.feature.shop.R

class MultiOptionSelectAdapter(
    var dataSource: ArrayList<FilterOption>,
    val isDialogMode: Boolean,)
    : RecyclerView.Adapter<MultiOptionSelectAdapter.ViewHolder>() {
    
    /**
     * Must be assigned before the first click, because reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onItemSelected: (item: FilterOption) -> Unit
    
    init {
        // Sorts once at construction so the first layout already follows the mode's ordering.
        toggleSorting()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(dataSource[position])
        holder.itemView.setOnClickListener {
            // Keep the clicked item, as toggling may reorder the list
            val item = dataSource[position]
            holder.toggleSelection()
            onItemSelected(item)
        }
    }
    
    /**
     * Sorts by index in dialog mode, otherwise puts checked items first
     */
    fun toggleSorting() {
        // Both branches replace dataSource with a re-sorted list that holds the same FilterOption
        // objects, so their isChecked values carry over.
        if (!isDialogMode) orderItems()
        else {
            val orderedList = dataSource.sortedBy { it.index }
            dataSource = orderedList.toArrayList()
        }
    }
    
    /**
     * This function will order 'activated' items to the top of the list
     */
    private fun orderItems() {
        val firstList = dataSource.toMutableList()
        
        // Example: with indexes 0, 1 and 2 and only 2 checked, the order becomes 2, 0, 1.
        // Unchecking 2 restores 0, 1, 2.
        val orderedList = firstList.sortedWith(compareByDescending<FilterOption> { it.isChecked }
            .thenBy { it.index })
        
        dataSource = orderedList.toArrayList()
        
    }
    
    override fun getItemCount(): Int = dataSource.size
    
    inner class ViewHolder(viewGroup: ViewGroup) : BaseViewHolder<FilterOption>(viewGroup,
        R.layout.sort_filter_list_item) {
        
        override fun bindView(item: FilterOption) {
            itemView.findViewById<AppTextView>(R.id.tv_sort_type_name).text = item.label
            // Both branches restyle the row, since recycled views keep the colors of the row they
            // last showed.
            if (item.isChecked) {
                setViewSelected()
            } else {
                setViewUnSelected()
            }
            
        }
        
        fun toggleSelection() {
            // Toggle
            
            if (!dataSource[adapterPosition].isChecked) {
                setViewSelected()
                dataSource[adapterPosition].isChecked = true
            } else {
                dataSource[adapterPosition].isChecked = false
                setViewUnSelected()
            }
            // Outside dialog mode this single-row refresh is followed by a full refresh, because
            // the re-sort can move every row.
            this@MultiOptionSelectAdapter.notifyItemChanged(adapterPosition)
            
            if (!isDialogMode) {
                toggleSorting()
                this@MultiOptionSelectAdapter.notifyDataSetChanged()
            }
        }
        
        
        
        private fun setViewUnSelected() {
            itemView.findViewById<AppTextView>(R.id.tv_sort_type_name)
                .setTextColor(context.resources.getColor(R.color.black_light))
            ViewCompat.setBackgroundTintList(
                itemView.findViewById<ConstraintLayout>(R.id.cl_sort_type_name),
                ContextCompat.getColorStateList(context, R.color.search_item_bg))
        }
        
        private fun setViewSelected() {
            itemView.findViewById<AppTextView>(R.id.tv_sort_type_name)
                .setTextColor(Color.WHITE)
            ViewCompat.setBackgroundTintList(
                itemView.findViewById<ConstraintLayout>(R.id.cl_sort_type_name),
                ContextCompat.getColorStateList(context, R.color.new_theme_settings))
        }
    }
}
