/*
 * Loads the events and the announcements through dm.eventsNewsRepo inside request and publishes
 * each list to its own LiveData, which callers see only as read-only LiveData through the two
 * getters. Both loads follow the same order: publish the list, record its ids, then clear the
 * unread flag, so the flag is cleared only after the list has been set. The two loads are
 * independent, and each call starts its own request.
 */
package com.app.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.shopify.buy3.Storefront
import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

/**
 * The Events and News blogs' articles. Articles fetched here count as seen: their ids join
 * pref.lastSeenArticlesIds and the matching unread flag is cleared.
 */
class EventsNewsViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    private val eventsList = MutableLiveData<List<Storefront.ArticleEdge>>()
    private val announcementsList = MutableLiveData<List<Storefront.ArticleEdge>>()

    fun getEventsList(): LiveData<List<Storefront.ArticleEdge>> = eventsList

    fun getAnnouncementsList(): LiveData<List<Storefront.ArticleEdge>> = announcementsList

    fun getEvents() {
        request {
            val events = dm.eventsNewsRepo.getEvents()
            eventsList.value = events
            markSeen(events)
            pref.hasUnreadEvents.value = false
        }
    }

    fun getAnnouncements() {
        request {
            val announcements = dm.eventsNewsRepo.getAnnouncements()
            announcementsList.value = announcements
            markSeen(announcements)
            pref.hasUnreadAnnouncments.value = false
        }
    }

    /**
     * The new ids are appended to the stored value and the whole result is assigned back, so each
     * fetch does one assignment to pref.
     */
    private fun markSeen(articles: List<Storefront.ArticleEdge>) {
        pref.lastSeenArticlesIds =
            pref.lastSeenArticlesIds + articles.map { it.node.id.toString() }
    }
}
