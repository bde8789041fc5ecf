/*
 * Supplies the five tutorial pages to the ViewPager2. It creates a new page fragment for each
 * position and gives each page the home fragment as its listener, and FragmentStateAdapter creates
 * each page only when its position is needed.
 */
package com.raltevo.gacha.tutorial

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class TutorialPagerAdapter(
    fa: Fragment,
    val listener: TutorialHomeFragment
) : FragmentStateAdapter(fa) {

    override fun getItemCount() = 5

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> Tutorial1Fragment.newInstance(listener)
            1 -> Tutorial2Fragment.newInstance(listener)
            2 -> Tutorial3Fragment.newInstance(listener)
            3 -> Tutorial4Fragment.newInstance(listener)
            4 -> Tutorial5Fragment.newInstance(listener)
            else -> Tutorial1Fragment.newInstance(listener)
        }
    }
}
