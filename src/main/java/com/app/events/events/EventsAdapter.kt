/*
 * Binds a list of storefront articles to rows that show each article's image, and publishes row
 * taps as a stream. A tap goes from a view holder's click listener through onEventClicked into a
 * PublishSubject, which callers see only as viewClickedObservable. The adapter starts with an
 * empty list, so the owner must replace list and notify the adapter.
 */
package com.app.events.events

import android.view.ViewGroup
import com.app.events.R
import com.shopify.buy3.Storefront.ArticleEdge
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.adapter.BaseRecyclerAdapter
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.view.ViewInterface
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class EventsAdapter(viewInterface: ViewInterface) :
    BaseRecyclerAdapter<ArticleEdge, EventsAdapter.EventsViewHolder>(listOf(), viewInterface) {

    /**
     * A PublishSubject passes on only the taps made after subscription; earlier taps are dropped.
     */
    private val mViewClickSubject = PublishSubject.create<ArticleEdge>()
    val viewClickedObservable: Observable<ArticleEdge>
        get() = mViewClickSubject

    override fun getItemCount(): Int {
        return list.size
    }

    private fun onEventClicked(item: ArticleEdge) {
        mViewClickSubject.onNext(item)
    }

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): EventsViewHolder {
        return EventsViewHolder(viewGroup)
    }

    inner class EventsViewHolder(viewGroup: ViewGroup) :
        BaseViewHolder<ArticleEdge>(viewGroup, R.layout.item_events) {

        /**
         * The click listener is reset on every bind, so a recycled row reports the item it now
         * shows.
         */
        override fun bindView(item: ArticleEdge) {

            itemView.findViewById<AppImageView>(R.id.iv_event)
                .loadImageGlide(context.applicationContext, item.node.image.transformedSrc)

            itemView.setOnClickListener {
                onEventClicked(item)
            }
        }
    }
}
