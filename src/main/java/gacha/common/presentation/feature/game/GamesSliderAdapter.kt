/*
 * Shows games as cards in a card slider and reports taps on them as a stream of games.
 * replaceAllItems swaps the whole list and refreshes the slider. bindVH fills each card through
 * the view holder and wires a click that pushes that card's game into a subject, which is exposed
 * only as an Observable. Each card shows a chosen image, the title, a formatted play cost and a
 * locked overlay.
 */
package gacha.common.presentation.feature.game

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.islamkhsh.CardSliderAdapter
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

class GamesSliderAdapter : CardSliderAdapter<GamesSliderAdapter.GamesSliderViewHolder>() {

    /**
     * A PublishSubject passes on only taps made after a subscriber attaches, so earlier taps are
     * not replayed.
     */
    private val viewClickSubject: PublishSubject<Game> = PublishSubject.create()

    private var games: List<Game> = mutableListOf()

    val viewClickedObservable: Observable<Game>
        get() = viewClickSubject

    override fun getItemCount(): Int = games.size

    fun getGame(position: Int): Game = games[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GamesSliderViewHolder =
        GamesSliderViewHolder(parent)

    override fun bindVH(holder: GamesSliderViewHolder, position: Int) {
        holder.bindView(games[position])
        holder.itemView.setOnClickListener {
            // The game is looked up when the tap happens, in whatever list is current at that
            // moment.
            viewClickSubject.onNext(games[position])
        }
    }

    fun replaceAllItems(items: List<Game>) {
        games = items
        // Rebinds every card, since no diffing is done between the old and new lists.
        notifyDataSetChanged()
    }

    inner class GamesSliderViewHolder(viewGroup: ViewGroup) :
        BaseViewHolder<Game>(viewGroup, R.layout.item_game_list) {

        override fun bindView(item: Game) {
            val baseImage = item.images.firstOrNull()
            // Prefer the dedicated list image, falling back to the first image when it is missing or blank
            val listImage =
                item.images.getOrNull(GameImageIndexConstants.LIST_IMAGE_INDEX.value)
                    ?.let {
                        // A blank list image falls back to baseImage, and an index past the end
                        // falls back through the elvis below; with an empty images list both are
                        // null.
                        if (it.isNullOrBlank()) baseImage
                        else item.images.get(GameImageIndexConstants.LIST_IMAGE_INDEX.value)
                    }
                    ?: baseImage

            itemView.findViewById<AppImageView>(R.id.imgGame).let {
                it.loadImageGlide(context = context.applicationContext, url = listImage)
            }

            itemView.findViewById<AppTextView>(R.id.tvGameName).let {
                it.text = item.title
            }

            item.tknPlayCost?.let {
                // For example, 12500 becomes "12,500", with the grouping separator taken from the
                // default locale.
                itemView.findViewById<AppTextView>(R.id.tvDiamondsCount).text =
                    DecimalFormat("#,###").format(it.toDouble())
            }

            itemView.findViewById<ConstraintLayout>(R.id.clLocked).let {
                // The overlay shows only when the flag is exactly false, so null counts as
                // unlocked.
                it.toggleGone(show = item.isUnlockedForUser == false)
            }
        }
    }
}
