package com.meldavik.android.common.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.meldavik.android.common.network.SHNetworkCache
import com.meldavik.android.common.util.SHFragmentHelper

private const val KEY_SUBSCRIPTION_ID = "keySubscriptionId"

abstract class SHMvpFragment<V : SHMvpView, P : SHMvpPresenter<V, *>> : Fragment(), SHMvpView {

    /**
     * Returns the layout resource to be set for the content view.
     */
    @get:LayoutRes
    protected abstract val layoutId: Int

    /**
     * Creates the presenter for this view. It is called once, on first access of [presenter].
     */
    protected abstract fun createPresenter(): P

    /**
     * True when the presenter is new or state was just saved. The next onActivityCreated then
     * creates or restores view state once and clears it.
     */
    private var applyViewState = false
    private var subscriptionId: Int = 0

    /**
     * The state this fragment saved last, for a view rebuilt from the back stack, which gets no bundle.
     */
    private var savedViewState: Bundle? = null

    protected val fragmentHelper by lazy { createFragmentHelper() }

    /**
     * Returns the presenter for this view. A freshly created presenter needs its view state applied.
     */
    val presenter: P by lazy {
        // A newly built presenter has no view state yet, so flag it for onActivityCreated.
        applyViewState = true
        createPresenter()
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restore subscriptionId
        subscriptionId = savedInstanceState?.getInt(KEY_SUBSCRIPTION_ID) ?: hashCode()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent presenter comes from the host activity, or from the parent fragment when
        // nested. The host must be an SHMvpActivity or SHMvpFragment, or the cast throws
        // ClassCastException.
        val parentPresenter = if (parentFragment == null) {
            (activity as SHMvpActivity<*, *>).presenter
        } else {
            (parentFragment as SHMvpFragment<*, *>).presenter
        }
        // First access here creates the presenter and sets applyViewState before onActivityCreated
        // reads it.
        presenter.onAttachView(this as V, parentPresenter, subscriptionId)
    }

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Create or restore view state; once state was saved, a view rebuilt without a bundle
        // restores what was saved rather than replacing it with a fresh one.
        if (applyViewState) {
            applyViewState = false
            val state = savedInstanceState ?: savedViewState
            if (state == null) {
                presenter.onCreateViewState()
            } else {
                presenter.onRestoreViewState(state)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        SHNetworkCache.subscribe(subscriptionId, presenter)
    }

    override fun onStop() {
        super.onStop()
        SHNetworkCache.unsubscribe(subscriptionId)
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onSaveViewState marks the presenter's state unavailable, so the next onActivityCreated
        // must create or restore it again.
        applyViewState = true
        outState.putInt(KEY_SUBSCRIPTION_ID, subscriptionId)
        presenter.onSaveViewState(outState)
        savedViewState = outState
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        // Detach pairs with the attach in onViewCreated. The fragment and its presenter can
        // outlive this view.
        presenter.onDetachView()
    }

    protected open fun createFragmentHelper(): SHFragmentHelper {
        // Uses the child manager so nested fragments belong to this fragment.
        return SHFragmentHelper(childFragmentManager)
    }
}
