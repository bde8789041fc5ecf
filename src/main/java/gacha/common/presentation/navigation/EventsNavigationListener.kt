/*
 * Callbacks to show an event or an announcement from a Storefront.ArticleEdge, and to go back from
 * each.
 */
package gacha.common.presentation.navigation

import com.shopify.buy3.Storefront

interface EventsNavigationListener {
    fun onShowEvent(articleEdge: Storefront.ArticleEdge)
    fun onBackFromEvents()
    fun onShowAnnouncement(articleEdge: Storefront.ArticleEdge)
    fun onBackFromAnnouncements()
}
