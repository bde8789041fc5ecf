/*
 * Holds a view, an optional parent presenter and a parcelable view state, and calls overridable
 * hooks as the lifecycle reaches them. A host calls onAttachView, then onCreateViewState or
 * onRestoreViewState, then onSaveViewState when saving and onDetachView at the end. Reading view
 * or viewState before the matching step throws NullPointerException.
 */
package com.meldavik.android.common.mvp

import android.os.Bundle
import androidx.annotation.CallSuper

/**
 * The Bundle key under which the view state parcel is stored and read back.
 */
private const val KEY_VIEW_STATE = "keyViewState"

/**
 * Generic MVP presenter.
 */
abstract class SHMvpPresenter<V : SHMvpView, VS : SHMvpViewState> {

    /**
     * Return the presenter's view.
     */
    protected val view: V
        get() = viewOrNull!!

    /**
     * Return the presenter's current view state.
     */
    protected val viewState: VS
        get() = viewStateOrNull!!

    /**
     * Return the presenter's parent presenter, if available.
     */
    protected open val parentPresenter: SHMvpPresenter<*, *>?
        get() = parentPresenterOrNull

    private var viewOrNull: V? = null
    private var viewStateOrNull: VS? = null
    private var parentPresenterOrNull: SHMvpPresenter<*, *>? = null
    /**
     * Create and restore set this flag and save clears it, so a later attach reruns
     * onViewStateAvailable only while the held state has not been saved away.
     */
    private var viewStateAvailable: Boolean = false

    protected var subscriptionId: Int? = null

    //region Lifecycle

    fun onAttachView(view: V, parentPresenter: SHMvpPresenter<*, *>?, subscriptionId: Int) {
        this.viewOrNull = view
        this.parentPresenterOrNull = parentPresenter
        this.subscriptionId = subscriptionId

        onViewAttached()

        if (viewStateAvailable) onViewStateAvailable()
    }

    fun onCreateViewState() {
        viewStateOrNull = createViewState()
        viewStateAvailable = true

        onViewStateCreated()
        onViewStateAvailable()
    }

    fun onRestoreViewState(savedInstanceState: Bundle) {
        // getParcelable returns null when the key is absent, which leaves viewState unreadable.
        viewStateOrNull = savedInstanceState.getParcelable(KEY_VIEW_STATE)
        viewStateAvailable = true

        onViewStateRestored()
        onViewStateAvailable()
    }

    fun onSaveViewState(outState: Bundle) {
        viewStateAvailable = false
        outState.putParcelable(KEY_VIEW_STATE, viewStateOrNull)
    }

    fun onDetachView() {
        onViewDetached()

        // viewStateOrNull and subscriptionId stay set, so a view that attaches again reuses them.
        viewOrNull = null
        parentPresenterOrNull = null
    }

    //endregion Lifecycle

    //region Hooks

    @CallSuper protected open fun createViewState(): VS? = null
    @CallSuper protected open fun onViewAttached() {}
    @CallSuper protected open fun onViewDetached() {}
    @CallSuper protected open fun onViewStateCreated() {}
    @CallSuper protected open fun onViewStateRestored() {}
    @CallSuper protected open fun onViewStateAvailable() {}

    //endregion Hooks
}
