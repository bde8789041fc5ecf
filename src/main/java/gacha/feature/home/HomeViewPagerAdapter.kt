/*
 * Gives ViewPager2 three home pages: HomeTvEmptyFragment at 0, HomeFragment at 1, and
 * HomeVendingMachineFragment for any other position.
 */
package gacha.feature.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class HomeViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> HomeTvEmptyFragment.newInstance()
            1 -> HomeFragment.newInstance()
            else -> HomeVendingMachineFragment.newInstance()
        }
    }
}
