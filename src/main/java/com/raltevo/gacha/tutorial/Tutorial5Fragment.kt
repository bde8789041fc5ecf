/*
 * Shows a tutorial page with an orange mascot image and reports a tap anywhere on its root layout
 * as a close request. The request goes to a listener that only newInstance sets. Unlike
 * Tutorial4Fragment, it passes no index.
 */
package com.raltevo.gacha.tutorial

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.raltevo.gacha.R
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.frag.BaseFrag
import org.koin.android.viewmodel.ext.android.viewModel

class Tutorial5Fragment : BaseFrag<Tutorial5ViewModel>() {

    interface Tutorial5Listener { fun onTutorial5CloseClick() }

    private var listener: Tutorial5Listener? = null

    override val vm: Tutorial5ViewModel by viewModel()

    override var layoutId: Int = R.layout.fragment_tutorial5

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no listener set, the ?. call skips the callback and the tap does nothing.
        requireView().findViewById<RelativeLayout>(R.id.parent_view).setOnClickListener { listener?.onTutorial5CloseClick() }

        requireView().findViewById<AppImageView>(R.id.fragmentTutorialImage).setImageResource(R.drawable.ic_mascot_orange)
    }



    /**
     * INDEX 4 is the value Tutorial4Fragment passes to move to this page.
     */
    companion object { const val INDEX = 4
        fun newInstance(listener: Tutorial5Listener): Tutorial5Fragment {
            return Tutorial5Fragment().also { it.listener = listener }
        }
    }
}
