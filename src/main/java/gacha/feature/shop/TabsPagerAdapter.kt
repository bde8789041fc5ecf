/*
 * Pager adapter that creates one CategoryProductsFragment per collection order item and keeps only
 * the current fragment resumed.
 */
package gacha.feature.shop

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import gacha.common.data.model.CollectionOrderItem

class TabsPagerAdapter(
    fm: FragmentManager?, var collection: List<CollectionOrderItem> = arrayListOf(),
    val hideOutOfStock: Boolean
) : FragmentStatePagerAdapter(fm!!, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): CategoryProductsFragment {
        // A null id becomes an empty string, so a fragment is still created for that page.
        val id: String = collection[position].id ?: ""
        return CategoryProductsFragment.newInstance(id)
    }

    override fun getCount(): Int {
        return collection.size
    }

    /**
     * Replacing the list and then notifying makes the pager recount its pages and rebuild them.
     */
    fun replaceAllItems(items: List<CollectionOrderItem>) {
        this.collection = items
        notifyDataSetChanged()
    }

}
