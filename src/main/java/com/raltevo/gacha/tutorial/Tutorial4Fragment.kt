/*
 * Shows a tutorial page with an orange mascot image and turns a tap anywhere on its root layout
 * into a request to move on. The request goes to a listener, passing the index of the next page.
 * The listener is set only through newInstance and kept in a plain field, so an instance built any
 * other way has a null listener and its taps are ignored.
 */
package com.raltevo.gacha.tutorial

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.raltevo.gacha.R
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.frag.BaseFrag
import org.koin.android.viewmodel.ext.android.viewModel

class Tutorial4Fragment : BaseFrag<Tutorial4ViewModel>() {

    interface Tutorial4Listener { fun onTutorial4ContinueClick(index: Int) }

    private var listener: Tutorial4Listener? = null

    override val vm: Tutorial4ViewModel by viewModel()

    override var layoutId: Int = R.layout.fragment_tutorial4

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Continue to the tutorial page after this one
        requireView().findViewById<RelativeLayout>(R.id.parent_view).setOnClickListener { listener?.onTutorial4ContinueClick(Tutorial5Fragment.INDEX) }

        requireView().findViewById<AppImageView>(R.id.fragmentTutorialImage).setImageResource(R.drawable.ic_mascot_orange)
    }



    /**
     * INDEX is 3 here, and the click passes Tutorial5Fragment.INDEX, which is 4, so the host
     * advances by one page.
     */
    companion object { const val INDEX = 3
        fun newInstance(listener: Tutorial4Listener): Tutorial4Fragment {
            // Assigns the listener before returning, since no other code sets it.
            return Tutorial4Fragment().also { it.listener = listener }
        }
    }
}
