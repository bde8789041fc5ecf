/*
 * Base bottom sheet that inflates a layout supplied by the subclass. In onViewCreated it connects
 * the view model's loading and error LiveData to the hosting activity's ViewInterface, runs the
 * doOnViewCreated hook, and then sets up swipe-to-refresh. Subscriptions added to viewDisposable
 * last only as long as the view. onDestroyView clears them and also dismisses any loading dialog
 * that is still open.
 */
package gacha.common.presentation.ui.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import gacha.common.presentation.ui.view.ViewInterface
import gacha.common.presentation.ui.vm.BaseViewModel

import io.reactivex.disposables.CompositeDisposable

@Suppress("UNCHECKED_CAST")
abstract class BaseBottomSheetFragment <VM : BaseViewModel> : BottomSheetDialogFragment() , ViewInterface {
    protected val viewDisposable = CompositeDisposable()

    abstract var layoutId: Int

    abstract val vm: VM

    open var swipeRefreshLayoutId: Int = 0

    open var hasBackNavigation = false

    private fun setupVm() {

        // Observers are bound to viewLifecycleOwner, so they detach when the view is destroyed. If
        // the activity does not implement ViewInterface, the safe casts make each signal do
        // nothing.
        vm.toggleLoading.observe(viewLifecycleOwner, Observer {
            if (it) {
                (activity as? ViewInterface)?.showLoadingDialog()
            } else {
                (activity as? ViewInterface)?.dismissLoadingDialogs()
            }
        })

        vm.showError.observe(viewLifecycleOwner, Observer {
            (activity as? ViewInterface)?.showErrorInFlashBar(it)
        })

        vm.showErrorRes.observe(viewLifecycleOwner, Observer {
            (activity as? ViewInterface)?.showErrorInFlashBar(it)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupVm()
        doOnViewCreated()
        setupSwipeRefresh()
    }

    private fun setupSwipeRefresh() {
        // A nonzero id turns swipe-to-refresh on, and the gesture is routed to onSwipeRefresh,
        // which does nothing unless overridden.
        if (swipeRefreshLayoutId != 0) {
            findViewByIdNullable<SwipeRefreshLayout>(swipeRefreshLayoutId)
                ?.setOnRefreshListener {
                    onSwipeRefresh()
                }
        } else {
            findViewByIdNullable<SwipeRefreshLayout>(swipeRefreshLayoutId)?.isEnabled = false
        }
    }

    protected open fun onSwipeRefresh() {

    }

    protected open fun doOnViewCreated() {

    }

    override fun onDestroyView() {
        (activity as? ViewInterface)?.dismissLoadingDialogs()
        // clear() disposes the current subscriptions but leaves the container usable, so the same
        // fragment can collect new ones when it creates a view again.
        viewDisposable.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        doOnResume()
    }

    protected fun doOnResume() {

    }

    override fun activity() = activity

    /**
     * Searches this sheet's own view; null before the view exists or after it is destroyed.
     */
    fun <T: View> findViewByIdNullable(id: Int): T? {
        return view?.findViewById(id)
    }

    /**
     * Unlike findViewByIdNullable, this searches the activity's view hierarchy rather than the
     * sheet's own view, and it throws if the fragment has no activity.
     */
    fun <T: View> findViewById(id: Int): T {
        return activity!!.findViewById(id)
    }
}
