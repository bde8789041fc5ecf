/*
 * Adds title-bar handling to BaseFrag: subclasses reach the back, title and option widgets through
 * view lookups, and the back widget calls onBackNavigation once the view is created.
 */
package gacha.common.presentation.ui.frag

import gacha.common.presentation.R
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.view.ViewInterface
import gacha.common.presentation.ui.vm.BaseViewModel

abstract class BaseTitleFrag<VM : BaseViewModel> : BaseFrag<VM>(), ViewInterface {

    /**
     * Each getter searches the view again on every read and yields null before the view exists,
     * after it is gone, or if the layout lacks that ID.
     */
    protected val layoutTitleBack: AppImageView? get() = view?.findViewById(R.id.layoutTitleBack)
    protected val layoutTitleText: AppTextView? get() = view?.findViewById(R.id.layoutTitleText)
    protected val layoutTitleOption: AppImageView? get() = view?.findViewById(R.id.layoutTitleOption)
    protected val layoutTitleOptionText: AppTextView? get() = view?.findViewById(R.id.layoutTitleOptionText)

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        layoutTitleBack?.setOnClickListener {
            onBackNavigation()
        }
    }
}
