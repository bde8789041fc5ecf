/*
 * Shows games in a RecyclerView grid and reports taps through an Rx stream. replaceAllItems swaps
 * the whole list, and onBindViewHolder lets the view holder fill in the image, title, play cost
 * and lock state. It then adds a click listener that pushes the game at that position into a
 * PublishSubject, which getViewClickedObservable exposes.
 */
package gacha.common.presentation.feature.game

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import gacha.common.data.model.Game
import gacha.common.data.model.GameImageIndexConstants
import gacha.common.presentation.R
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.toggleGone
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.text.DecimalFormat

class GamesGridAdapter : RecyclerView.Adapter<GamesGridAdapter.GamesGridViewHolder>() {
    private val mViewClickSubject = PublishSubject.create<Game>()
    private var games: List<Game> = mutableListOf()

    /**
     * A PublishSubject delivers only the taps made after a subscriber joins, and nothing is
     * replayed.
     */
    fun getViewClickedObservable(): Observable<Game> {
        return mViewClickSubject
    }

    override fun getItemCount(): Int {
        return games.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GamesGridViewHolder {
        return GamesGridViewHolder(parent)
    }

    /**
     * The given list is held as it is, and every row is redrawn with no per-item diff.
     */
    fun replaceAllItems(items: List<Game>) {
        games = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GamesGridViewHolder, position: Int) {
        holder.bindView(games[position])
        holder.itemView.setOnClickListener {
            mViewClickSubject.onNext(games[position])
        }
    }

    class GamesGridViewHolder(viewGroup: ViewGroup) :
        BaseViewHolder<Game>(viewGroup, R.layout.item_game_grid) {

        override fun bindView(item: Game) {
            // Prefer the grid-specific image, fall back to the first one
            val firstImage = item.images.firstOrNull()
            val gridImage = item.images.getOrNull(GameImageIndexConstants.GRID_IMAGE_INDEX.value)
            // A blank or missing grid entry falls back to the first image, which is null when the
            // list is empty.
            val image = if (gridImage.isNullOrBlank() == false) item.images[GameImageIndexConstants.GRID_IMAGE_INDEX.value] else firstImage

            val gameImage = itemView.findViewById<AppImageView>(R.id.imgGame)
            gameImage.loadImageGlide(context.applicationContext, image)

            val gameTitle = itemView.findViewById<AppTextView>(R.id.tvGameName)
            gameTitle.text = item.title

            // The play cost is shown with grouped thousands, for example 12500 as 12,500 where the
            // locale groups with commas.
            val diamonds = item.tknPlayCost?.toDouble()
            diamonds?.let {
                val diamondsCount = itemView.findViewById<AppTextView>(R.id.tvDiamondsCount)
                diamondsCount.text = DecimalFormat("#,###").format(it)
            }

            val viewLock = itemView.findViewById<View>(R.id.viewLock)
            // The lock overlay and the icon get true only when isUnlockedForUser is false, and a
            // null value counts as unlocked.
            viewLock.toggleGone(item?.isUnlockedForUser?.let { !it } ?: false)

            val imgLock = itemView.findViewById<AppImageView>(R.id.imgLock)
            imgLock.toggleGone(item?.isUnlockedForUser?.let { !it } ?: false)
        }
    }
}
