/*
 * Binds Shopify article edges into announcement rows and reports row taps as a stream. Each view
 * holder fills in the title and excerpt, picks an icon from the first tag, and sets a click
 * listener. That listener forwards the item through onAnnouncementClicked into a PublishSubject,
 * which viewClickedObservable exposes. The list starts empty and is replaced from outside, and the
 * caller then notifies the adapter.
 */
package com.app.events.announcements

import android.view.ViewGroup
import com.app.events.R
import com.shopify.buy3.Storefront
import gacha.common.presentation.ui.adapter.BaseRecyclerAdapter
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.view.ViewInterface
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class AnnouncementsAdapter constructor(
    viewInterface: ViewInterface
) : BaseRecyclerAdapter<Storefront.ArticleEdge,
        AnnouncementsAdapter.AnnouncementsViewHolder>(
    list = emptyList(),
    viewInterface = viewInterface
) {

    /**
     * A PublishSubject replays nothing, so taps made before anyone subscribes reach no one.
     */
    private val mViewClickSubject = PublishSubject.create<Storefront.ArticleEdge>()
    val viewClickedObservable: Observable<Storefront.ArticleEdge>
        get() = mViewClickSubject

    override fun getItemCount(): Int = list.size

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): AnnouncementsViewHolder {
        return AnnouncementsViewHolder(viewGroup)
    }

    inner class AnnouncementsViewHolder(
        viewGroup: ViewGroup
    ) : BaseViewHolder<Storefront.ArticleEdge>(
        viewGroup,
        R.layout.item_announcements
    ) {
        @Suppress("DEPRECATION")
        override fun bindView(item: Storefront.ArticleEdge) {
            // Rows whose edge has no node are skipped entirely, with no text, icon or click
            // listener set.
            item.node ?: return

            itemView.findViewById<AppTextView>(R.id.tv_announcement_title)
                    .let {
                        it.setText(item.node.title)
                    }

            itemView.findViewById<AppTextView>(R.id.tv_announcement_description)
                    .let {
                        it.setText(item.node.excerpt)
                    }
            // The first tag picks the announcement icon
            item.node.tags.firstOrNull()?.toLowerCase()
                    ?.let { tag ->
                        when {
                            // Lowercasing makes the match case-insensitive, and branches are tried
                            // in order. For example, the tag "Gameplay" becomes "gameplay",
                            // contains "play" and gets ic_play rather than ic_game. A tag that
                            // matches no keyword leaves the icon untouched.
                            tag.contains("play") -> {
                                itemView.findViewById<AppImageView>(R.id.iv_announcement)
                                        .setImageResource(R.drawable.ic_play)
                            }
                            tag.contains("shopping") -> {
                                itemView.findViewById<AppImageView>(R.id.iv_announcement)
                                        .setImageResource(R.drawable.ic_shopping)
                            }
                            tag.contains("game") -> {
                                itemView.findViewById<AppImageView>(R.id.iv_announcement)
                                        .setImageResource(R.drawable.ic_game)
                            }
                            tag.contains("setting") -> {
                                itemView.findViewById<AppImageView>(R.id.iv_announcement)
                                        .setImageResource(R.drawable.ic_setting)
                            }
                        }
                    }

            // The listener is set again on each bind, so it captures the item this row currently
            // shows.
            itemView.setOnClickListener {
                onAnnouncementClicked(item)
            }

        }

    }

    /**
     * Emits synchronously to every current subscriber of viewClickedObservable.
     */
    internal fun onAnnouncementClicked(item: Storefront.ArticleEdge){
        mViewClickSubject.onNext(item)
    }

}
