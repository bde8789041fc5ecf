/*
 * Shows the last page of the home pager, a fixed vending-machine layout. Its view model comes from
 * Koin, and newInstance builds the fragment with no arguments.
 */
package gacha.feature.home

import gacha.common.presentation.ui.frag.BaseFrag

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The last home page: the vending machine picture.
 */
class HomeVendingMachineFragment : BaseFrag<HomeVendingMachineViewModel>() {
    override val vm: HomeVendingMachineViewModel by viewModel()

    override var layoutId: Int = R.layout.fragment_home_vending_machine

    companion object {
        fun newInstance(): HomeVendingMachineFragment {
            return HomeVendingMachineFragment()
        }
    }
}
