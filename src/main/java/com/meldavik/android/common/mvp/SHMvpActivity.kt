package com.meldavik.android.common.mvp

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.meldavik.android.common.network.SHNetworkCache
import com.meldavik.android.common.util.SHFragmentHelper

private const val KEY_SUBSCRIPTION_ID = "keySubscriptionId"

/**
 * Extends [AppCompatActivity] and implements [SHMvpView].
 */
abstract class SHMvpActivity<V : SHMvpView, P : SHMvpPresenter<V, *>> : AppCompatActivity(), SHMvpView {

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
     * This is the key used with SHNetworkCache. It is saved and restored so a recreated activity
     * keeps the same id. On first launch it falls back to hashCode.
     */
    private var subscriptionId: Int = 0
    protected val fragmentHelper by lazy { createFragmentHelper() }

    /**
     * Return the presenter for this view.
     */
    val presenter: P by lazy { createPresenter() }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restore subscriptionId
        subscriptionId = savedInstanceState?.getInt(KEY_SUBSCRIPTION_ID) ?: hashCode()
        // Setup view
        setContentView(layoutId)
        // Attached after setContentView so the hooks can reach inflated views. The cast needs the
        // subclass to implement V. An activity has no parent presenter.
        presenter.onAttachView(this as V, null, subscriptionId)
    }

    override fun onStart() {
        super.onStart()
        // The presenter is subscribed only between onStart and onStop.
        SHNetworkCache.subscribe(subscriptionId, presenter)
    }

    @CallSuper
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Create or restore view state
        if (savedInstanceState == null) {
            // This runs in onPostCreate, after the attach in onCreate, so the view is attached
            // when the view-state hooks fire.
            presenter.onCreateViewState()
        } else {
            presenter.onRestoreViewState(savedInstanceState)
        }
    }

    override fun onStop() {
        super.onStop()
        SHNetworkCache.unsubscribe(subscriptionId)
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the id lets the restored activity subscribe again under the same key.
        outState.putInt(KEY_SUBSCRIPTION_ID, subscriptionId)
        presenter.onSaveViewState(outState)
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetachView()
    }

    protected open fun createFragmentHelper(): SHFragmentHelper {
        return SHFragmentHelper(supportFragmentManager)
    }
}
