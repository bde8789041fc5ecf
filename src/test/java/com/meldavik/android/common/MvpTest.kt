/*
 * Checks that a fragment presenter's view state outlives its view when the fragment goes to the
 * back stack after the activity has saved its state. CountState is parcelable so it can be saved.
 * CountPresenter reads and writes the count through its view state, and CountFragment builds a
 * bare frame as its view.
 */
package com.meldavik.android.common

import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.meldavik.android.common.mvp.SHMvpActivity
import com.meldavik.android.common.mvp.SHMvpFragment
import com.meldavik.android.common.mvp.SHMvpPresenter
import com.meldavik.android.common.mvp.SHMvpViewState
import com.raltevo.gacha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class CountState(var count: Int) : SHMvpViewState {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(count)

    companion object {
        // Android finds a parcelable's creator through a static CREATOR field, which @JvmField
        // produces.
        @JvmField
        val CREATOR = object : Parcelable.Creator<CountState> {
            override fun createFromParcel(source: Parcel) = CountState(source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<CountState>(size)
        }
    }
}

class CountPresenter : SHMvpPresenter<CountFragment, CountState>() {
    override fun createViewState() = CountState(0)
    /**
     * Reads and writes go to the current view state, so the count lasts only as long as that state
     * does.
     */
    var count
        get() = viewState.count
        set(value) { viewState.count = value }
}

class CountFragment : SHMvpFragment<CountFragment, CountPresenter>() {
    /**
     * No layout is inflated, because onCreateView returns a plain frame instead.
     */
    override val layoutId = 0
    override fun createPresenter() = CountPresenter()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FrameLayout(inflater.context)
}

class HostPresenter : SHMvpPresenter<HostActivity, CountState>()

class HostActivity : SHMvpActivity<HostActivity, HostPresenter>() {
    override val layoutId = R.layout.number_picker
    override fun createPresenter() = HostPresenter()
}

@RunWith(RobolectricTestRunner::class)
class MvpTest {

    @Test
    fun aFragmentViewRebuiltFromTheBackStackAfterASaveKeepsItsState() {
        // The theme is set before setup creates the views.
        val controller = Robolectric.buildActivity(HostActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup()
        val fm = controller.get().supportFragmentManager
        val counter = CountFragment()
        fm.beginTransaction().add(android.R.id.content, counter).commitNow()
        counter.presenter.count = 3

        // The app goes to the background and back: its state is saved, the activity is kept
        controller.pause().saveInstanceState(Bundle()).stop().restart().start().resume()
        // Replacing with a back-stack entry destroys the counter's view but keeps the fragment and
        // its presenter, and popping rebuilds the view.
        fm.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        fm.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, counter.presenter.count)
        controller.pause().stop().destroy()
    }
}
