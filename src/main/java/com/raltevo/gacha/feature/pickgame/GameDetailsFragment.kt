/*
 * Shows one game's details and lets the user open its earnings info or start a paid play.
 * onViewCreated fills in the title, label, play cost and image from the game held in the
 * arguments. It then wires three buttons: exit goes back, info opens GameInfoEarningsDialog and
 * logs an event, and play checks the user's token balance against the cost. Payment and the
 * low-balance message are not handled here but are handed to ClickListeners, which the host
 * supplies through newInstance; with none, the screen leaves at once.
 */
package com.raltevo.gacha.feature.pickgame

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import gacha.common.data.model.Game
import gacha.common.data.model.GameImageIndexConstants
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import org.koin.android.viewmodel.ext.android.viewModel
import gacha.feature.game.pickgame.R

class GameDetailsFragment : BaseFrag<PickGameViewModel>(), HasToolbar, ScreenWithTopBar {
    override val vm: PickGameViewModel by viewModel()

    var clickListeners: ClickListeners? = null
    interface ClickListeners {
        fun clickPay(game: Game)
        fun showNoTokenEnough()
    }

    override var layoutId: Int = R.layout.dialog_game_details
    private var bottomSheet: FrameLayout? = null

    /** Kept in the arguments, so a screen the system recreates still has it. */
    var game: Game?
        get() = arguments?.getParcelable("game")
        set(value) {
            arguments = (arguments ?: Bundle()).apply { putParcelable("game", value) }
        }
    override val toolbarColor: Int
        get() = R.color.play_theme_color

    companion object {

        /**
         * The game goes into the arguments and the listeners into a plain property. When game is
         * null, onViewCreated fills no game fields, but the buttons are still wired. A screen the
         * system recreates has no listeners, so it goes back to the list it was opened from.
         */
        fun newInstance(game: Game, clickListeners: ClickListeners): GameDetailsFragment {
            val fragment = GameDetailsFragment()
            fragment.game = game
            fragment.clickListeners = clickListeners
            return fragment
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here leaves every field and button unset, so nothing can call into absent
        // listeners.
        if (clickListeners == null) {
            // As the exit button does, once the restored screens are in place.
            view.post { activity?.onBackPressed() }
            return
        }
        game?.let {
            requireView().findViewById<AppTextView>(R.id.tvGameName).text = it.title
            requireView().findViewById<AppTextView>(R.id.tvWiningLabel).text = resources.getString(
                R.string.game_label,
                it.title
            )
            requireView().findViewById<AppTextView>(R.id.tvDiamondsCount).text =
                it.tknPlayCost.toString()
            // The first image is the default. The entry at INFO_IMAGE_INDEX replaces it only when
            // that index exists and is not blank, and an empty images list leaves the URL null.
            var imageUrl: String? = it.images.firstOrNull()
            it.images.getOrNull(GameImageIndexConstants.INFO_IMAGE_INDEX.value).let { infoImage ->
                if (!infoImage.isNullOrBlank()) {
                    imageUrl =
                        it.images[GameImageIndexConstants.INFO_IMAGE_INDEX.value]
                }
            }
            requireView().findViewById<AppImageView>(R.id.imgGame).loadImageGlide(
                activity?.applicationContext,
                imageUrl
            )
        }
        requireView().findViewById<AppImageView>(R.id.imgExit).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<AppImageView>(R.id.imgInfo).setOnClickListener {
            // The dialog opens only when a game is set, but the event is logged either way.
            game?.let {
                GameInfoEarningsDialog.newInstance(
                    it
                ).show(activity!!, GameInfoEarningsDialog.TAG)
            }
            vm.logEvent("PLAY_GAME_INFO_TAPPED")
        }
        requireView().findViewById<AppButton>(R.id.btnPlay).setOnClickListener {
            // A missing user counts as 0 tokens and a missing cost as 0, so a game without a cost
            // always passes. Equal amounts pass: a balance of 5 against a cost of 5 goes to
            // payment, and a balance of 4 goes to showNoTokenEnough.
            val currentBalance: Int = vm.pref.user?.tokenBalance ?: 0
            val requiredTokens: Int = game?.tknPlayCost ?: 0
            if (currentBalance >= requiredTokens) {
                bottomSheet?.let {
                    val thisBottomSheetBehavior = BottomSheetBehavior.from(it)
                    thisBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
                val map = HashMap<String, String>()
                // With no game, the id becomes the text "null" and the name an empty string; the
                // events are still logged, but clickPay is skipped.
                map["id"] = game?.id.toString()
                map["name"] = game?.title.orEmpty()
                vm.logEvent("select_content", map)
                vm.logEvent("PLAY_GAME_TAPPED", map)
                game?.let {
                    clickListeners?.clickPay(it)
                }
            } else {
                clickListeners?.showNoTokenEnough()
            }
        }
    }

}
