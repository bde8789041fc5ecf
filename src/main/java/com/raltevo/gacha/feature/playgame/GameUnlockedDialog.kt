/*
 * Full-screen dialog that plays a mascot GIF and offers close and play-again buttons. Play-again
 * dismisses the dialog and then runs the callback passed in by the caller. Feature dependencies
 * are injected in onCreate, before the base class runs.
 */
package com.raltevo.gacha.feature.playgame

import android.os.Bundle
import com.raltevo.gacha.feature.playgame.di.injectFeature
import gacha.common.presentation.glide.loadGifGlideOnce
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.frag.BaseDialog
import gacha.feature.game.playgame.R

class GameUnlockedDialog(
    private val onPlayAgain: () -> Unit = { }
) : BaseDialog(), FullScreen {
    override var layoutId = R.layout.game_unlocked_dialog_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so module loading finishes before the base dialog's own
        // creation logic runs.
        injectFeature()
        super.onCreate(savedInstanceState)

    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        loadGifGlideOnce(
            view!!.findViewById<AppImageView>(R.id.imageMascotUnlock),
            requireContext(),
            R.raw.mascot_blue
        )
        view!!.findViewById<AppButton>(R.id.gameUnlockedClose).setOnClickListener {
            dismiss()
        }
        view!!.findViewById<AppButton>(R.id.gameUnlockedPlay).setOnClickListener {
            playAgain()
        }
    }

    // Dismisses first and then invokes the callback; with the default callback, this behaves like
    // the close button.
    private fun playAgain() {
        dismiss()
        onPlayAgain()
    }
}
