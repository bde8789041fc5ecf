/*
 * A base dialog fragment that inflates the layout a subclass names and forwards its view model's
 * loading and error LiveData to the host activity, but only if that activity implements
 * ViewInterface. It can also connect a swipe-to-refresh layout. In onViewCreated, the observers
 * are set up first, then the subclass hook runs, then swipe setup. Subclass code therefore runs
 * with the observers already active. When the view is destroyed, loading dialogs are dismissed and
 * viewDisposable is cleared.
 */
package gacha.common.presentation.ui.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import gacha.common.presentation.ui.view.ViewInterface
import gacha.common.presentation.ui.vm.BaseViewModel
import io.reactivex.disposables.CompositeDisposable

abstract class BaseDialogFragment<VM : BaseViewModel> : DialogFragment(), ViewInterface {
    @get:LayoutRes
    abstract var layoutId: Int
    /**
     * Zero means there is no swipe-refresh layout. A nonzero id routes that layout's refresh
     * gesture to onSwipeRefresh.
     */
    open var swipeRefreshLayoutId: Int = 0
    var isDisplayed = false
    open var hasBackNavigation = false
    abstract val vm: VM
    protected val viewDisposable = CompositeDisposable()

    private fun setupVm() {
        vm.run {
            // These are bound to viewLifecycleOwner, so they stop when the view is destroyed and
            // are registered again for each new view. Events are dropped if the activity is not a
            // ViewInterface.
            toggleLoading.observe(viewLifecycleOwner, Observer { it ->
                if (it) {
                    (activity as? ViewInterface)?.showLoadingDialog()
                } else (activity as? ViewInterface)?.dismissLoadingDialogs()
            })
            showError.observe(viewLifecycleOwner, Observer {
                (activity as? ViewInterface)?.showErrorInFlashBar(it)
            })
            showErrorRes.observe(viewLifecycleOwner, Observer {
                (activity as? ViewInterface)?.showErrorInFlashBar(it)
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupVm()
        doOnViewCreated()
        setupSwipeRefresh()
    }

    private fun setupSwipeRefresh() {
        if (swipeRefreshLayoutId != 0) {
            findViewByIdNullable<SwipeRefreshLayout>(swipeRefreshLayoutId)?.apply {
                setOnRefreshListener { onSwipeRefresh() }
            }
        } else {
            findViewByIdNullable<SwipeRefreshLayout>(swipeRefreshLayoutId)?.apply {
                isEnabled = false
            }
        }
    }

    override fun onDestroyView() {
        (activity as? ViewInterface)?.dismissLoadingDialogs()
        // clear, unlike dispose, leaves the container usable for subscriptions made after the view
        // is recreated.
        viewDisposable.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        doOnResume()
    }

    protected open fun doOnViewCreated() {

    }

    protected open fun onSwipeRefresh() {

    }

    protected fun doOnResume() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // This is reset only when the fragment itself is destroyed, not just its view.
        isDisplayed = false
    }


    override fun activity(): FragmentActivity? = activity

    fun <T : View> findViewByIdNullable(id: Int): T? {
        // Searches this dialog's own view; the activity's window does not hold it.
        return view?.findViewById(id)
    }

    fun <T : View> findViewById(id: Int): T {
        // Throws when detached.
        return activity!!.findViewById(id)
    }
}
