/*
 * Full-screen dialog that lists a game's odds, each with its share as a whole percent, along with
 * the play cost. The game is read from the arguments each time it is used. initControllers sets up
 * the list, turns each weight into a percent string and wraps each odd in an OddViewModel with the
 * play cost. It then orders them through OddsHelper and hands them to the adapter. When plain
 * rounding would total over 100, the shown percents are built from floors instead, so they add up
 * to 100 where the floors allow it.
 */
package com.raltevo.gacha.feature.pickgame

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gacha.common.data.model.Game
import gacha.common.presentation.feature.game.GamesOddAdapter
import gacha.common.presentation.feature.game.OddViewModel
import gacha.common.presentation.feature.game.OddsHelper
import gacha.common.presentation.ui.adapter.VerticalSpacesItemDecoration
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseDialog
import gacha.feature.game.pickgame.R
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.round

class GameInfoEarningsDialog() : BaseDialog() {
    /** The game is kept in the arguments, so a dialog the system recreates still has it. */
    constructor(game: Game) : this() {
        arguments = Bundle().apply { putParcelable("game", game) }
    }

    /**
     * Throws if the dialog was built without a game, so it must be made through the game
     * constructor or newInstance.
     */
    private val game: Game get() = requireArguments().getParcelable("game")!!

    companion object {
        const val TAG = "GameInfoEarningsFragment"
        fun newInstance(game: Game): GameInfoEarningsDialog {
            return GameInfoEarningsDialog(game)
        }
    }

    override var layoutId: Int = R.layout.dialog_game_info

    /**
     * Created on first use in initControllers, once the arguments hold the game; a missing play
     * cost passes 0.
     */
    private val oddsAdapter by lazy { GamesOddAdapter(game.tknPlayCost ?: 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null)
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppImageView>(R.id.imgExit).setOnClickListener {
            dismiss()
        }
        initControllers()
    }

    private fun initControllers() {

        requireView().findViewById<AppTextView>(R.id.tvDiamondsCount).text = game.tknPlayCost.toString()
        val diamondsDeltaSize = resources.getDimensionPixelSize(R.dimen._4sdp)
        requireView().findViewById<RecyclerView>(R.id.rvOdds).addItemDecoration(VerticalSpacesItemDecoration(diamondsDeltaSize))
        requireView().findViewById<RecyclerView>(R.id.rvOdds).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvOdds).adapter = oddsAdapter

        game.odds?.let { odds ->
            // Round each odd to a whole percent, at least 1%.
            // If the rounded odds exceed 100%, the extra 1% is granted to odds in the order they appear.
            val oddPercentagesRound = odds.map { odd -> max(1.0, round((odd?.weight ?: 0.0) / 100.0)) }

            // Scaling the odds to sum to exactly 100%
            // Ensure all odds are non-zero by flooring first and incrementing
            val oddPercentagesFloored = odds.map { odd -> max(1.0, floor((odd?.weight ?: 0.0) / 100)) }
            // Example: weights 3350, 3350 and 3300 round to 34, 34 and 33, a sum of 101, so the
            // floored path is used. Weights 6060 and 3940 round to 61 and 39, a sum of 100, and
            // are shown as rounded.
            val exceedsHundredPercent = oddPercentagesRound.sum() > 100
            // Add one to each of the first delta odds until the sum is 100%
            val oddPercentagesDelta = 100.0 - oddPercentagesFloored.sum()

            val odds =
                odds.mapIndexed { index, odd ->
                    OddViewModel(
                        odd,
                        game.tknPlayCost?.toDouble() ?: 0.0,
                        getOddPercentString(
                            index,
                            exceedsHundredPercent,
                            oddPercentagesDelta,
                            oddPercentagesFloored[index],
                            oddPercentagesRound[index]
                        )
                    )
                }
                    .toMutableList()
            // The percent strings were fixed by each odd's position in game.odds, so reordering
            // here does not move the extra points.
            val oddsOrderedDesc = OddsHelper().getOddsOrderedDesc(odds)
            oddsAdapter.replaceAllItems(oddsOrderedDesc)
        }
    }


    /**
     * In the floored example, index 0 is below the delta of 1 and shows 34, while indices 1 and 2
     * show 33, for a total of 100.
     */
    private fun getOddPercentString(
        index: Int,
        exceedsHundredPercent: Boolean,
        oddPercentagesDelta: Double,
        oddPercentagesFloored: Double,
        oddPercentagesRound: Double
    ) = if (!exceedsHundredPercent)
        "${oddPercentagesRound.toInt()}"
    else {
        "${(oddPercentagesFloored + (if (index < oddPercentagesDelta) 1 else 0)).toInt()}"
    }

}
