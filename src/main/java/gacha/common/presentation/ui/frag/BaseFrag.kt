package gacha.common.presentation.ui.frag

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import gacha.common.presentation.ui.view.ViewInterface
import gacha.common.presentation.ui.vm.BaseViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's screens. The view model's loading goes to the host activity; its errors go to
 * this screen's own showErrorInFlashBar, so a screen may show them its own way.
 */
abstract class BaseFrag<VM : BaseViewModel> : Fragment(), ViewInterface {

    abstract var layoutId: Int

    /**
     * Not read before onViewCreated, so subclasses may load their Koin modules in onCreate.
     */
    abstract val vm: VM

    /**
     * Zero means the screen has no swipe-to-refresh layout.
     */
    open var swipeRefreshLayoutId: Int = 0

    protected val viewDisposable = CompositeDisposable()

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

    private fun setupVm() {
        vm.toggleLoading.observe(viewLifecycleOwner, Observer {
            if (it) {
                (activity as? ViewInterface)?.showLoadingDialog()
            } else {
                (activity as? ViewInterface)?.dismissLoadingDialogs()
            }
        })
        vm.showError.observe(viewLifecycleOwner, Observer { showErrorInFlashBar(it) })
        vm.showErrorRes.observe(viewLifecycleOwner, Observer { showErrorInFlashBar(it) })
    }

    private fun setupSwipeRefresh() {
        if (swipeRefreshLayoutId != 0) {
            view?.findViewById<SwipeRefreshLayout>(swipeRefreshLayoutId)?.setOnRefreshListener {
                onSwipeRefresh()
            }
        }
    }

    protected open fun doOnViewCreated() {

    }

    protected open fun onSwipeRefresh() {

    }

    /**
     * Goes back as the system back key does.
     */
    open fun onBackNavigation() {
        activity?.onBackPressed()
    }

    fun hideSoftKeyboard() {
        val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    fun toast(message: String, duration: Int) {
        Toast.makeText(context, message, duration).show()
    }

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

    override fun onDestroyView() {
        (activity as? ViewInterface)?.dismissLoadingDialogs()
        // clear() rather than dispose(), so the container takes new subscriptions when the view is
        // created again.
        viewDisposable.clear()
        super.onDestroyView()
    }

    override fun activity(): FragmentActivity? = activity
}
