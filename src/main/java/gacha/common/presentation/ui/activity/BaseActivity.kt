/*
 * Base activity that sets an optional layout, ties its view model's loading and error LiveData to
 * dialogs and flash bars, and then calls subclass hooks. onCreate runs setContentView, setupVm,
 * bindUi and both doOnCreate overloads in that order, so hooks can find views and observers are
 * already registered. The fragment helper is created on first use.
 */
package gacha.common.presentation.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.meldavik.android.common.util.SHFragmentHelper
import gacha.common.presentation.feature.offline.NetworkUtil
import gacha.common.presentation.ui.view.ViewInterface
import gacha.common.presentation.ui.vm.BaseViewModel

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), ViewInterface {

    abstract val vm: VM
    abstract var layoutId: Int

    protected val fragmentHelper: SHFragmentHelper by lazy { createFragmentHelper() }

    protected open fun createFragmentHelper(): SHFragmentHelper {
        return SHFragmentHelper(supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layoutId of 0 skips setContentView and leaves the content view to the subclass.
        if (layoutId != 0) setContentView(layoutId)
        setupVm()
        bindUi()
        doOnCreate()
        doOnCreate(savedInstanceState)
    }


    /**
     * This function is called after the layout is set and before both [doOnCreate] overloads.
     */
    protected open fun bindUi() {
    }

    /**
     * This function is called after [bindUi].
     */
    protected open fun doOnCreate() {
    }

    /**
     * This function is called after [bindUi] and after the parameterless [doOnCreate].
     */
    protected open fun doOnCreate(savedInstanceState: Bundle?) {
    }


    fun isConnected(): Boolean {
        return NetworkUtil.isInternetAvailable(this)
    }

    private fun setupVm() {
        // Observers are tied to this activity's lifecycle; true shows the loading dialog, and
        // false dismisses all loading dialogs.
        vm.toggleLoading.observe(this, Observer {
            if (it) showLoadingDialog()
            else dismissLoadingDialogs()
        })
        vm.showError.observe(this, Observer { showErrorInFlashBar(it) })
        vm.showErrorRes.observe(this, Observer { showErrorInFlashBar(it) })
    }

    override fun activity(): FragmentActivity = this

    override fun onDestroy() {
        super.onDestroy()
        // Puts the stored showOfflineDialog flag back to true on every destroy, configuration
        // changes included.
        vm.dm.pref.showOfflineDialog = true
    }
}
