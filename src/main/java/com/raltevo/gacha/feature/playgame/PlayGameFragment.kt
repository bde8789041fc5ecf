/*
 * Runs one game round's reveal and result screen. newInstance hands the fragment a game and the
 * server's play response, and doOnViewCreated wires the views and observers. For games with sound,
 * a MediaPlayer is prepared first and the Lottie animation is only loaded once it is ready;
 * otherwise the animation loads straight away. When the animation starts, it hides the loader,
 * starts the sound and pauses the host's music. The animation's end or the skip button leads to
 * onAnimationFinish, which shows the won panel with the points earned and may push a game-unlocked
 * screen; playing again spends diamonds through the view model, whose response updates the stored
 * balances and opens a fresh PlayGameScreen.
 */
package com.raltevo.gacha.feature.playgame

import android.animation.Animator
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.google.android.material.snackbar.Snackbar
import com.raltevo.gacha.feature.playgame.di.injectFeature
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.invisible
import com.meldavik.android.common.extension.visible

import gacha.common.data.model.Game
import gacha.common.data.model.GameImageIndexConstants
import gacha.common.data.model.GameResponse
import gacha.common.data.model.hasSound
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.glide.loadImageGlideNoCache
import gacha.common.presentation.navigation.GameUnlockedScreen
import gacha.common.presentation.navigation.MusicStatusListener
import gacha.common.presentation.navigation.PickGameScreen
import gacha.common.presentation.navigation.PlayGameScreen
import gacha.common.presentation.navigation.ShopScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.dialog.pickgame.NoEnoughDiamondsDialog
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.ui.swiperefresh.AppSwipeRefreshLayout
import gacha.feature.game.playgame.R

import java.text.DecimalFormat
import java.util.Locale

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Needs game and gameResult set before its view is created, which newInstance does; both are
 * lateinit and are read in the view setup and in onAnimationFinish.
 */
class PlayGameFragment : BaseFrag<PlayGameViewModel>(), FullScreen {

    override val vm: PlayGameViewModel by viewModel()
    private lateinit var game: Game

    private lateinit var gameResult: GameResponse
    override var layoutId: Int = R.layout.fragment_play_game
    private var imagePathFirstFrame: String? = null
    /**
     * Set in newInstance and loaded into the placeholder when the animation starts, so the final
     * frame is already there when onAnimationFinish swaps the Lottie view for it.
     */
    private var imagePathLastFrame: String? = null
    /**
     * True when this screen was opened from the game-unlocked screen; it stops
     * pushGameUnlockedIfNeeded from opening another unlocked screen.
     */
    private var openedFromUnlocked: Boolean = false
    /**
     * Created only by setupMediaPlayer, so each use is guarded by hasSound(game) or isInitialized.
     */
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Host that plays background music; it is paused while the game animation and sound run and
     * resumed when the round finishes.
     */
    var listener: MusicStatusListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Feature modules are injected before super.onCreate, so they are in place before any
        // base-class setup runs.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // First check if the parent is a listener
        listener = parentFragment as? MusicStatusListener ?: activity as? MusicStatusListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so no music callbacks reach a host the fragment has left.
        listener = null
    }

    override fun onDestroyView() {
        // The player made with this view (games with sound) is released with it.
        if (::mediaPlayer.isInitialized) mediaPlayer.release()
        super.onDestroyView()
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        initControllers()
        observeResults()
    }

    private fun initControllers() {
        if (::gameResult.isInitialized) {
            // Logged on each view creation that has a response: input is counted as diamonds spent
            // and output as points earned.
            logEventToAnalytics(gameResult.input ?: 0, gameResult.output ?: 0)
        }

        // Initial values from the stored user; the observers below replace them with grouped
        // numbers when the balances change.
        requireView().findViewById<AppTextView>(R.id.tvTopDiamondsCount).text = vm.pref.user?.tokenBalance.toString()
        requireView().findViewById<AppTextView>(R.id.tvTopPointsCount).text = vm.pref.user?.pointBalance.toString()
        requireView().findViewById<AppTextView>(R.id.tvGameDiamondsCount).text = game.tknPlayCost.toString()
        game.tknPlayCost?.toDouble()?.let {
            // DecimalFormat("#,###") groups thousands, so a cost of 12500 shows as 12,500.
            requireView().findViewById<AppTextView>(R.id.tvDiamondsCount).text = DecimalFormat("#,###").format(it)
        }
        // A null balance falls back to the default from resources, so the label always shows a
        // number.
        vm.pref.userDiamonds.observe(this, Observer {
            requireView().findViewById<AppTextView>(R.id.tvTopDiamondsCount).text =
                DecimalFormat("#,###").format(it?.toDouble() ?: resources.getInteger(R.integer.default_diamond_balance).toDouble())
        })

        vm.pref.userPoints.observe(this, Observer {
            requireView().findViewById<AppTextView>(R.id.tvTopPointsCount).text =
                DecimalFormat("#,###").format(it?.toDouble() ?: resources.getInteger(R.integer.default_point_balance).toDouble())
        })
        // Shows the first odd's weight until onAnimationFinish replaces it with the points this
        // round earned.
        game.odds?.first()?.weight?.toDouble()?.let {
            requireView().findViewById<AppTextView>(R.id.tvPoints).text = DecimalFormat("#,###").format(it)
        }
        // With sound, the animation waits for the player to be prepared; without it, the animation
        // is set up at once.
        setupMediaAndAnimation()
        requireView().findViewById<AppTextView>(R.id.tvSkip).setOnClickListener {
            // Image 2 is shown as a still in place of the running animation, loaded without cache.
            if (game.images.size > 2) {
                requireView().findViewById<LottieAnimationView>(R.id.imgLottieGame)
                    ?.let { it.loadImageGlideNoCache(requireContext(), game.images[2]) }
            }

            // The player only exists for games with sound
            if (hasSound(game)) {
                mediaPlayer.stop()
            }
            requireView().findViewById<LottieAnimationView>(R.id.imgLottieGame)?.cancelAnimation()
            // Finishes the round directly, since the animator listener only does so in
            // onAnimationEnd and its cancel handler does nothing.
            onAnimationFinish()
            vm.logGameSkipEvents(game.id.toString(), game.title ?: "")
        }

        // Hide the "Play Game Again" button initially
        requireView().findViewById<AppButton>(R.id.btnPlayGameAgain).gone()

        requireView().findViewById<AppButton>(R.id.btnPlayAgain).setOnClickListener {
            // A missing balance or cost counts as 0, so a missing cost always passes. Example:
            // balance 40 and cost 50 shows the not-enough-diamonds dialog instead of playing.
            if ((vm.pref.user?.tokenBalance ?: 0) >= (game.tknPlayCost ?: 0)) {
                vm.playGame(game)
                // The first odd's weight is logged, or 1 when there are no odds; the final true is
                // the only difference from the btnPlayGameAgain logging.
                vm.logGameSubmitEvents(
                    game.id.toString(),
                    game.title ?: "",
                    true,
                    game.odds?.first()?.weight?.toInt() ?: 1,
                    true
                )
            } else {
                showNoTokenEnough()
                vm.logGameSubmitEvents(
                    game.id.toString(),
                    game.title ?: "",
                    false,
                    game.odds?.first()?.weight?.toInt() ?: 1,
                    true
                )
            }
        }

        // This button is shown only after the won panel is closed through imgExitWonDialog.
        requireView().findViewById<AppButton>(R.id.btnPlayGameAgain).setOnClickListener {
            if ((vm.pref.user?.tokenBalance ?: 0) >= (game.tknPlayCost ?: 0)) {
                vm.playGame(game)
                vm.logGameSubmitEvents(
                    game.id.toString(), game.title ?: "", true,
                    game.odds?.first()?.weight?.toInt() ?: 1
                )
            } else {
                showNoTokenEnough()
                vm.logGameSubmitEvents(
                    game.id.toString(),
                    game.title ?: "",
                    false,
                    game.odds?.first()?.weight?.toInt() ?: 1
                )
            }
        }

        // Background music is stopped before leaving for the shop.
        requireView().findViewById<AppTextView>(R.id.btnGoToShop).setOnClickListener {  listener?.onStopMusic()
            vm.logEvent("PLAY_GAME_GO_TO_SHOP")
            navigateTo(ShopScreen(openedFromGame = true))
        }


        requireView().findViewById<AppImageView>(R.id.imgExitWonDialog).setOnClickListener {
            // Closing the won panel brings back the replay and exit buttons and the balance
            // counters.
            requireView().findViewById<ConstraintLayout>(R.id.clWon).gone()


            requireView().findViewById<AppButton>(R.id.btnPlayGameAgain).visible()
            requireView().findViewById<AppTextView>(R.id.btnExit).visible()

            requireView().findViewById<LinearLayout>(R.id.llGameDiamondsCount).visible()
            requireView().findViewById<LinearLayout>(R.id.llTopDiamonds).visible()
            requireView().findViewById<LinearLayout>(R.id.llTopPoints).visible()
        }

        requireView().findViewById<AppTextView>(R.id.btnExit).setOnClickListener {
            // Runs only while the fragment is attached to an activity.
            activity?.apply {
                navigateTo(PickGameScreen())
                onBackNavigation()
            }
        }

    }

    private fun observeResults() {
        vm.result.gameResponse.observe(viewLifecycleOwner, Observer {
            // Balances are adjusted locally from the response before the next screen opens: with
            // 100 diamonds, input 20 and output 50, the user ends with 80 diamonds and 50 more
            // points. A null balance stays null, and the user is written back even when none was
            // loaded.
            val user = vm.pref.user
            if (user != null) {
                // Update user token balance
                user.tokenBalance = user.tokenBalance?.minus(it.input ?: 0)
                // Update user point balance
                user.pointBalance = user.pointBalance?.plus(it.output ?: 0)
            }
            vm.pref.user = user
            // Each successful play opens a new PlayGameScreen with the same game and the new
            // response instead of reusing this one.
            navigateTo(PlayGameScreen(game = game,gameResponse = it))
        })

        vm.toggleLoading.observe(viewLifecycleOwner, Observer {
            // Loading state is shown through the swipe-refresh spinner.
            requireView().findViewById<AppSwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = it
        })

        vm.showError.observe(viewLifecycleOwner, Observer {
            Snackbar.make(requireView().findViewById<AppSwipeRefreshLayout>(R.id.swipeRefresh), it, Snackbar.LENGTH_SHORT).show()
        })
    }

    private fun onAnimationFinish() {
        // Swaps the animation for the placeholder, which already holds the last frame loaded in
        // onAnimationStart.
        requireView().findViewById<LottieAnimationView>(R.id.imgLottieGame)?.gone()
        requireView().findViewById<AppImageView>(R.id.imgGame_placeholder)?.visible()
        requireView().findViewById<AppTextView>(R.id.tvSkip).invisible()
        // Stopping here also covers the animation's natural end, where the skip handler's stop
        // never ran.
        if(hasSound(game)){
            mediaPlayer.stop() }
        listener?.onResumeMusic()

        requireView().findViewById<ConstraintLayout>(R.id.clWon).visible()

        // Replaces the odd weight shown earlier with the points from this round's response.
        requireView().findViewById<AppTextView>(R.id.tvPoints).text = gameResult.output.toString()

        // Runs after the won panel is shown, so any unlocked-game screen follows the result.
        pushGameUnlockedIfNeeded()
    }

    private fun setupMediaAndAnimation() {
        if (hasSound(game)) {  // Use the helper function to check if the game has sound
            setupMediaPlayer()
        } else {
            initializeAnimation()
        }
    }

    /**
     * Preparation is asynchronous; the animation is only set up once the player reports ready, so
     * sound and animation begin together in onAnimationStart.
     */
    private fun setupMediaPlayer() {
        mediaPlayer = MediaPlayer()
        mediaPlayer.apply {
            setDataSource(game.images[4])  // The sound URL is stored at index 4
            isLooping = false
            setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            prepareAsync()
            setOnPreparedListener {
                initializeAnimation()
            }
        }
    }

    private fun showNoTokenEnough() {
        activity?.let {
            NoEnoughDiamondsDialog.newInstance {
                positive = false
                title = it.getString(R.string.oh_no)
                description = it.getString(R.string.no_enough_diamonds)
                actionText = it.getString(R.string.purchase_pile_diamonds)
            }.show(childFragmentManager, null)
        }
    }

    private fun initializeAnimation() {
        // A non-blank entry at the Lottie index chooses the animated path; a list too short for
        // that index counts as blank.
        if (game.images.getOrNull(GameImageIndexConstants.LOTTIE_ANIMATION_INDEX.value)
                .isNullOrBlank().not()
        ) {
            requireView().findViewById<LottieAnimationView>(R.id.imgLottieGame)
                ?.setAnimationFromUrl(game.images[GameImageIndexConstants.LOTTIE_ANIMATION_INDEX.value])
            requireView().findViewById<LottieAnimationView>(R.id.imgLottieGame)?.visible()
            requireView().findViewById<AppImageView>(R.id.imgGame_placeholder)?.gone()

            // playAnimation waits for the composition loaded from the URL, so onAnimationStart
            // fires only after loading finishes.
            requireView().findViewById<LottieAnimationView>(R.id.imgLottieGame)?.addLottieOnCompositionLoadedListener(object : LottieOnCompositionLoadedListener {

                override fun onCompositionLoaded(composition: LottieComposition?) {
                    requireView().findViewById<LottieAnimationView>(R.id.imgLottieGame)?.playAnimation()
                }
            })
        } else {
            // Without a Lottie URL, image 2 (none when there are fewer than three) is only shown as
            // a still and playAnimation is never called.
            requireView().findViewById<LottieAnimationView>(R.id.imgLottieGame)?.loadImageGlide(requireContext(), game.images.getOrNull(2))
        }

        // The listener is added in both branches, but its callbacks fire only when an animation is
        // played.
        requireView().findViewById<LottieAnimationView>(R.id.imgLottieGame)?.addAnimatorListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                // Hide loader when animation starts
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_loader)?.gone()

                // Show the last frame of the animation
                val lastFrame = imagePathLastFrame
                // The placeholder is hidden behind the Lottie view at this point, so this prepares
                // the still that onAnimationFinish reveals.
                requireView().findViewById<AppImageView>(R.id.imgGame_placeholder)?.loadImageGlide(requireContext(), lastFrame)

                // Play sound if the game has one
                if (hasSound(game)) {
                    // With sound, the player was prepared before this animation was set up, so it
                    // can start here in step with the animation.
                    mediaPlayer.start()
                }
                listener?.onStopMusic()

                // Skip becomes available only once the animation is running.
                requireView().findViewById<AppTextView>(R.id.tvSkip).visible()

            }

            override fun onAnimationEnd(animation: Animator) {
                onAnimationFinish()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    private fun pushGameUnlockedIfNeeded() {
        // A screen opened from the unlocked screen never chains another unlocked screen; otherwise
        // only the first unlocked game is shown.
        val unlockedList = if (openedFromUnlocked) null else gameResult.unlockedGames
        val unlockedGame = unlockedList?.firstOrNull()
        unlockedGame?.let { addGameUnlockedFragment(it) }
    }

    private fun addGameUnlockedFragment(unlockedGame: Game) {
        navigateTo(
            GameUnlockedScreen { onGameUnlockedPlayAgain(unlockedGame) }
        )
        // Marks the stored game list as changed after a game is unlocked.
        vm.dm.pref.gameListChanged.value = true
    }

    private fun onGameUnlockedPlayAgain(unlockedGame: Game) {
        // Reuses this round's response and sets openedFromUnlocked, so the new screen does not
        // push the unlocked screen again.
        navigateTo(
            PlayGameScreen(
                game = unlockedGame,
                gameResponse = gameResult,
                openedFromUnlocked = true
            )
        )
    }

    private fun logEventToAnalytics(diamondsCount: Int, pointsCounts: Int) {
        // Sends two events per call, points earned and diamonds spent, each with its value as a
        // string.
        vm.logEvent(
            "earn_virtual_currency",
            HashMap<String, String>().also {
                it["virtual_currency_name"] = "points"
                it["value"] = pointsCounts.toString()
            })

        vm.logEvent(
            "spend_virtual_currency",
            HashMap<String, String>().also {
                it["item_name"] = "play"
                it["virtual_currency_name"] = "diamonds"
                it["value"] = diamondsCount.toString()
            })
    }

    companion object {
        const val TAG: String = "PlayGameFragment"
        fun newInstance(
            game: Game,
            result: GameResponse,
            openedFromUnlocked: Boolean = false
        ): PlayGameFragment {
            val fragment = PlayGameFragment()
            fragment.game = game
            // Each frame path is the first image whose lowercased path contains first or last;
            // null entries never match, and no match leaves the path null. Example: a path ending
            // in Last_Frame.png matches last.
            fragment.imagePathFirstFrame = game.images.firstOrNull { it?.lowercase(Locale.getDefault())?.contains("first") == true }
            fragment.imagePathLastFrame = game.images.firstOrNull { it?.lowercase(Locale.getDefault())?.contains("last") == true }
            fragment.gameResult = result
            fragment.openedFromUnlocked = openedFromUnlocked
            return fragment
        }
    }

}
