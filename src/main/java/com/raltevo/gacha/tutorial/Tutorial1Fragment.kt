/*
 * Shows the first tutorial page, with an animated mascot image. A tap anywhere on the root layout
 * hands the next page's index to the listener that was given in newInstance.
 */
package com.raltevo.gacha.tutorial

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.raltevo.gacha.R
import gacha.common.presentation.glide.loadGifGlideOnce
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.frag.BaseFrag
import org.koin.android.viewmodel.ext.android.getViewModel

class Tutorial1Fragment : BaseFrag<Tutorial1ViewModel>() {

	/**
	 * Resolved from Koin on first access, so the module that defines Tutorial1ViewModel must be
	 * loaded before then.
	 */
	override val vm by lazy { getViewModel<Tutorial1ViewModel>() }

	override var layoutId: Int = R.layout.fragment_tutorial1

	/**
	 * Set only through newInstance; while it is null, taps on the page do nothing.
	 */
	var listener: Tutorial1Listener? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Continue with the next tutorial page
		requireView().findViewById<RelativeLayout>(R.id.parent_view).setOnClickListener { listener?.onTutorial1ContinueClick(Tutorial2Fragment.INDEX) }

		val image = requireView().findViewById<AppImageView>(R.id.fragmentTutorialImage)
		loadGifGlideOnce(image, requireContext(), R.raw.mascot_orange)
	}

	interface Tutorial1Listener {
		fun onTutorial1ContinueClick(index: Int)
	}

	companion object {
		const val INDEX = 0
		fun newInstance(listener: Tutorial1Listener): Tutorial1Fragment {
			val f = Tutorial1Fragment()
			f.listener = listener
			return f
		}
	}
}
