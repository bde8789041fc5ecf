/*
 * Shows a 14-slot login stamp card and reveals newly earned stamps one at a time. When the view is
 * created, it has the view model claim the bonuses, prepares the stamp sound and shows only the
 * earlier stamped days. One second after resume, a chain of Lottie animations stamps each
 * unclaimed slot in turn, with sound and a fade-in. After the last slot it notifies the view model
 * and, when the total is exactly 7 or 14 days, fades in a bonus banner.
 */
package com.raltevo.gacha.feature.consecutivelogin

import android.animation.Animator
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import gacha.common.presentation.navigation.v2.ScreenWithTopAndBottomBars
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.feature.game.pickgame.R
import org.koin.android.viewmodel.ext.android.viewModel

class LoginBonusDialog : BaseFrag<LoginBonusViewModel>(), ScreenWithTopAndBottomBars {

    override var layoutId: Int = R.layout.login_bonus_dialog
    override val vm: LoginBonusViewModel by viewModel()

    /**
     * The player is built on first use, which is the prepare call in doOnViewCreated. The sound is
     * read from the app assets, and no data source is set when no context is attached.
     */
    private val bonusPlayer: MediaPlayer by lazy {
        MediaPlayer().apply {
            context?.assets?.openFd("stamp.mp3")?.let {
                setDataSource(it.fileDescriptor, it.startOffset, it.length)
                it.close()
                setVolume(1.0f, 1.0f)
            }
        }
    }

    /**
     * Pairs each day's stamp image with its animation, with index 0 as the first day. It is lazy
     * because these views exist only after the fragment's view has been created.
     */
    private val daysSlots by lazy {
        listOf(
            requireView().findViewById<ImageView>(R.id.bonus1ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus1Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus2ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus2Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus3ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus3Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus4ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus4Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus5ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus5Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus6ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus6Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus7ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus7Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus8ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus8Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus9ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus9Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus10ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus10Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus11ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus11Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus12ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus12Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus13ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus13Animation
            ),
            requireView().findViewById<ImageView>(R.id.bonus14ImageView) to requireView().findViewById<LottieAnimationView>(
                R.id.bonus14Animation
            )
        )
    }
    /**
     * Both bounds are re-read from the view model on each access, and the range excludes
     * lastIndexOfUnClaimed. For example, 3 earlier days and 2 new bonuses animate slots 3 and 4
     * and give an end bound of 5.
     */
    private val firstIndexOfUnClaimed: Int get() = vm.numberOfPreviouslyStampedDays
    private val lastIndexOfUnClaimed: Int get() = firstIndexOfUnClaimed + vm.getNewUnclaimedBonusesCount()

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        vm.claimAll()
        // prepare blocks until the player is ready, so onAnimationStart can call start without
        // waiting.
        bonusPlayer.prepare()
        requireView().apply {
            // Set onClick listeners.
            findViewById<Button>(R.id.exitButton).setOnClickListener {
                activity?.onBackPressed()
            }
            // Here we reveal the stamps we've reviewed before.
            showPreviouslyClaimed()
        }
    }

    override fun onResume() {
        super.onResume()

        // If the fragment has lost its activity by the time the delay ends,
        // activity?.runOnUiThread skips the call, and nothing is animated.
        Handler().postDelayed(
            {
                activity?.runOnUiThread {
                    showUnclaimedSlot(firstIndexOfUnClaimed)
                }
            },
            1000L
        )
    }

    override fun onDestroy() {
        // The player lives as long as this screen, so it is released when the screen goes.
        bonusPlayer.release()
        super.onDestroy()
    }

    /**
     * Slots are hidden through alpha rather than visibility, so each later reveal only needs to
     * animate alpha back to 1.
     */
    private fun showPreviouslyClaimed() {
        // Reset day icon opacity to 0.
        daysSlots.forEach {
            it.first.alpha = 0f
            it.first.visibility = View.VISIBLE
        }
        // Set previously reviewed as alpha fully visible.
        (0 until vm.numberOfPreviouslyStampedDays).forEach {
            daysSlots[it].first.alpha = 1f
        }
    }

    /**
     * Stamps play strictly in sequence because each slot's animation end calls this method again
     * with index + 1. With bounds 3 and 5, slot 3 plays, then slot 4, and the call with 5 ends the
     * chain.
     */
    private fun showUnclaimedSlot(index: Int) {
        // On exit the index equals the total number of stamped days, which showDaysAnimation
        // compares against 7 and 14. With no new bonuses, this branch runs on the first call.
        if (index >= lastIndexOfUnClaimed) {
            // We've iterate all!
            onViewLoadingDone(index)
            showDaysAnimation(index)
            return
        }

        // Show a single slot of unclaimed bonus.
        val pair = daysSlots[index]

        pair.second.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Start the next unclaimed bonus.
                showUnclaimedSlot(index + 1)
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {
                // Play an audio.
                bonusPlayer.seekTo(0)
                bonusPlayer.start()

                // Animate image opacity.
                pair.first.animate().setDuration(300).alpha(1f).start()
            }
        })
        // Start animation.
        pair.second.playAnimation()
    }

    private fun onViewLoadingDone(index: Int) {
        vm.viewLoaded()
    }

    /**
     * post runs the banner after the current message on the view's queue, and nothing happens if
     * the view is already gone.
     */
    private fun showDaysAnimation(index: Int) {
        view?.apply {
            post {
                if (index == SIZE_DAY_7) {
                    showSevenDaysAnimation()
                }
                if (index == SIZE_DAY_14) {
                    showFourteenDaysAnimation()
                }
            }
        }
    }

    private fun showSevenDaysAnimation() {
        requireView().findViewById<ImageView>(R.id.sevenDayBonusImageView).apply {
            setImageResource(R.drawable.seven_day_bonus_100)
            animate().setDuration(500).alpha(1f).start()
        }
    }

    /**
     * This reuses the seven-day banner view with a different drawable, so the 14-day banner
     * appears in the same place.
     */
    private fun showFourteenDaysAnimation() {
        requireView().findViewById<ImageView>(R.id.sevenDayBonusImageView).apply {
            setImageResource(R.drawable.seven_day_bonus_300)
            animate().setDuration(500).alpha(1f).start()
        }
    }
}
