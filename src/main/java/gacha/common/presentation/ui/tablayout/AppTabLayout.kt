/*
 * Builds a TabLayout whose tabs hold an inflated title view that is recoloured on selection. Every
 * constructor installs one selection listener, which swaps the background and title colours of the
 * tab being selected and the one being left. Clearing listeners reinstalls that listener, so the
 * colouring survives. Only tabs made with newTab(title) are recoloured, because tabs without a
 * custom view are skipped.
 */
package gacha.common.presentation.ui.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.tabs.TabLayout

import gacha.common.presentation.R

class AppTabLayout : TabLayout {

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup()
    }

    private fun setup() {
        addOnTabSelectedListener()
    }

    private fun addOnTabSelectedListener() {
        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) = toggleSelect(tab, true)

            override fun onTabUnselected(tab: Tab) = toggleSelect(tab, false)

            // Reselecting does nothing because the tab already has its selected colours.
            override fun onTabReselected(tab: Tab) = Unit
        })
    }

    /**
     * A selected tab gets a white background with the shop-theme title colour, and an unselected
     * tab gets the light shop-theme background with white text. The custom view must contain a
     * TextView with id tv_title.
     */
    private fun toggleSelect(tab: Tab, select: Boolean) {
        tab.customView?.let {
            it.setBackgroundColor(
                ContextCompat.getColor(
                    it.context, if (select) R.color.white else R.color.new_theme_shop_light
                )
            )
            val textColor = if (select) R.color.new_theme_shop else R.color.white
            it.findViewById<TextView>(R.id.tv_title).setTextColor(
                ContextCompat.getColor(it.context, textColor)
            )
        }
    }

    /**
     * Without this step, clearing listeners would also remove the colouring listener.
     */
    override fun clearOnTabSelectedListeners() {
        super.clearOnTabSelectedListeners()
        addOnTabSelectedListener()
    }

    /**
     * Adds the titled custom view to a plain tab, so toggleSelect can recolour it.
     */
    fun newTab(title: String): Tab {
        return super.newTab().also { tab ->
            tab.customView = title.getTabView()
        }
    }

    private fun CharSequence.getTabView(): View =
        LayoutInflater.from(context)
            .inflate(R.layout.custom_tab_product_collection, null)
            .apply { findViewById<TextView>(R.id.tv_title).text = this@getTabView }
}
