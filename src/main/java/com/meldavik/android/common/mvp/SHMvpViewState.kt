package com.meldavik.android.common.mvp

import android.os.Parcelable

/**
 * Holds the state of the view.
 */
interface SHMvpViewState : Parcelable
