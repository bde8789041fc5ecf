/*
 * Shows the third tutorial page with a still mascot drawable, and forwards a tap anywhere on the
 * root layout to the listener as Tutorial4Fragment.INDEX.
 */
package com.raltevo.gacha.tutorial

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.raltevo.gacha.R
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.frag.BaseFrag
import org.koin.android.viewmodel.ext.android.getViewModel

class Tutorial3Fragment : BaseFrag<Tutorial3ViewModel>() {

	override val vm by lazy { getViewModel<Tutorial3ViewModel>() }

	override var layoutId: Int = R.layout.fragment_tutorial3

	/**
	 * Only newInstance assigns it; while it is null, taps are a no-op.
	 */
	private var listener: Tutorial3Listener? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		requireView().findViewById<RelativeLayout>(R.id.parent_view).setOnClickListener { listener?.onTutorial3ContinueClick(Tutorial4Fragment.INDEX) }
		// Set in code as a still image, whereas the first page loads the mascot as an animated
		// GIF.
		requireView().findViewById<AppImageView>(R.id.fragmentTutorialImage).setImageResource(R.drawable.ic_mascot_orange)
	}

	interface Tutorial3Listener {
		fun onTutorial3ContinueClick(index: Int)
	}

	companion object {
		const val INDEX = 2
		fun newInstance(listener: Tutorial3Listener): Tutorial3Fragment {
			val f = Tutorial3Fragment()
			f.listener = listener
			return f
		}
	}
}
