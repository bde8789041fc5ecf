/*
 * Hosts the two lists and their details pages in one container of the child fragment manager, and
 * swaps fragments on tab taps and on EventsNavigationListener callbacks. Each swap replaces
 * whatever the container holds. Going from details back to a list therefore builds a new list
 * fragment through newInstance; the old one is not restored. Tab selection is kept in step with
 * the shown list by selectTab.
 */
package com.app.events

import androidx.fragment.app.Fragment
import com.app.events.announcements.AnnouncementDetailsFragment
import com.app.events.announcements.AnnouncementsFragment
import com.app.events.events.EventDetailsFragment
import com.app.events.events.EventsFragment
import com.shopify.buy3.Storefront
import gacha.common.presentation.navigation.EventsNavigationListener
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseDialog

/**
 * The events and announcements lists in two tabs, each list opening its articles' details in its
 * place. Events are shown first.
 */
class NewsEventsPopupDialog : BaseDialog(), EventsNavigationListener {
    override var layoutId: Int = R.layout.dialog_news_events_popup

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        requireView().findViewById<AppTextView>(R.id.tvTabEvents).setOnClickListener { showEvents() }
        requireView().findViewById<AppTextView>(R.id.tvTabAnnouncements).setOnClickListener { showAnnouncements() }
        requireView().findViewById<AppImageView>(R.id.ivNewsEventsClose).setOnClickListener { dismiss() }
        // This runs on every view creation, so a recreated view starts again on the events tab.
        showEvents()
    }

    /**
     * Whether back or a tap outside closes the popup.
     */
    fun setCancellable(cancellable: Boolean) {
        isCancelable = cancellable
    }

    private fun showEvents() {
        selectTab(events = true)
        // The block passed to newInstance is empty, so the list fragment gets no extra setup from
        // here.
        show(EventsFragment.newInstance { })
    }

    private fun showAnnouncements() {
        selectTab(events = false)
        show(AnnouncementsFragment.newInstance { })
    }

    private fun selectTab(events: Boolean) {
        requireView().findViewById<AppTextView>(R.id.tvTabEvents).isSelected = events
        // Exactly one tab is marked selected, and the other is cleared.
        requireView().findViewById<AppTextView>(R.id.tvTabAnnouncements).isSelected = !events
    }

    /**
     * Shown at once, so a details page's view exists when its content is filled in.
     */
    private fun show(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.newsEventsContainer, fragment)
            .commitNow()
    }

    override fun onShowEvent(articleEdge: Storefront.ArticleEdge) {
        val details = EventDetailsFragment.newInstance(articleEdge)
        show(details)
        details.updateContent(articleEdge)
    }

    override fun onBackFromEvents() {
        showEvents()
    }

    override fun onShowAnnouncement(articleEdge: Storefront.ArticleEdge) {
        val details = AnnouncementDetailsFragment.newInstance(articleEdge)
        // Only the announcement details page is given this dialog as its back handler; onShowEvent
        // sets none on the event details.
        details.onBackButtonPressed = this
        show(details)
        details.updateContent(articleEdge)
    }

    override fun onBackFromAnnouncements() {
        showAnnouncements()
    }

    companion object {
        /**
         * Applies block to the new dialog before it is shown, for example newInstance {
         * setCancellable(false) }.
         */
        fun newInstance(block: NewsEventsPopupDialog.() -> Unit): NewsEventsPopupDialog =
            NewsEventsPopupDialog().apply(block)
    }
}
