/*
 * A marker interface with no members that bounds the presenter and host view types.
 */
package com.meldavik.android.common.mvp

interface SHMvpView
