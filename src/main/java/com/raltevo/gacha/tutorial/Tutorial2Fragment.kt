/*
 * Shows the second tutorial page. It fills the message and the diamond and point counters from
 * integer resources, then forwards a tap anywhere on the root layout to the listener, passing the
 * third page's index.
 */
package com.raltevo.gacha.tutorial

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.raltevo.gacha.R
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseFrag
import org.koin.android.viewmodel.ext.android.getViewModel

class Tutorial2Fragment : BaseFrag<Tutorial2ViewModel>() {

	override val vm by lazy { getViewModel<Tutorial2ViewModel>() }

	override var layoutId = R.layout.fragment_tutorial2

	/**
	 * Private and set only through newInstance; while it is null, taps do nothing.
	 */
	private var listener: Tutorial2Listener? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The same default_diamond_balance resource feeds both this message and the diamond
		// counter below, so the two always show the same number.
		requireView().findViewById<AppTextView>(R.id.fragmentTutorial2TextViewMessage).text = getString(R.string.tutorial_to_start, resources.getInteger(R.integer.default_diamond_balance))

		requireView().findViewById<AppTextView>(R.id.fragmentTutorialDiamond).text = getString(R.string.tutorial_score_placeholder, resources.getInteger(R.integer.default_diamond_balance))
		requireView().findViewById<AppTextView>(R.id.fragmentTutorialPoint).text = getString(R.string.tutorial_score_placeholder, resources.getInteger(R.integer.default_point_balance))

		requireView().findViewById<RelativeLayout>(R.id.parent_view).setOnClickListener { listener?.onTutorial2ContinueClick(Tutorial3Fragment.INDEX) }
	}

	interface Tutorial2Listener {
		fun onTutorial2ContinueClick(index: Int)
	}

	companion object {
		const val INDEX = 1
		fun newInstance(listener: Tutorial2Listener): Tutorial2Fragment {
			val f = Tutorial2Fragment()
			f.listener = listener
			return f
		}
	}
}
