/*
 * Shows one announcement article in full. A factory stores the article on a new fragment, and
 * updateContent later writes its title and HTML body into the view, logs a tap event and wires the
 * back button. The navigation listener is resolved on attach and cleared on detach, while the back
 * button calls the separate onBackButtonPressed field.
 */
package com.app.events.announcements

import android.content.Context
import androidx.core.text.HtmlCompat
import com.app.events.EventsNewsViewModel
import com.app.events.R
import com.shopify.buy3.Storefront
import gacha.common.presentation.navigation.EventsNavigationListener
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseFrag
import org.koin.android.viewmodel.ext.android.viewModel

class AnnouncementDetailsFragment : BaseFrag<EventsNewsViewModel>() {

    var article: Storefront.ArticleEdge? = null


    var listener: EventsNavigationListener? = null
    var onBackButtonPressed: EventsNavigationListener? = null

    override val vm: EventsNewsViewModel by viewModel()

    override var layoutId: Int = R.layout.fragment_announcement_details

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Prefers the parent fragment when it implements the interface, falls back to the
        // activity, and ends up null if neither does.
        listener = (when {
            parentFragment != null && parentFragment is EventsNavigationListener ->
                parentFragment as EventsNavigationListener
            else -> activity as? EventsNavigationListener
        })

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Does nothing for a null article; otherwise the fragment's view must exist, because each
     * lookup uses view!! and throws when there is no view.
     */
    fun updateContent(article: Storefront.ArticleEdge?) {
        if (article != null) {
            view!!.findViewById<AppTextView>(R.id.tv_title).setText(article.node.title)


            // Legacy mode separates block-level HTML elements with blank lines in the resulting
            // styled text.
            view!!.findViewById<AppTextView>(R.id.tv_desc).setText(
                    HtmlCompat.fromHtml(article.node.contentHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
            )

            HashMap<String, String>().apply {
                // The event's id entry carries the article title.
                this["id"] = article.node.title
            }.let { vm.logEvent("HOME_ANNOUNCEMENT_TAPPED", it) }

            view!!.findViewById<AppImageView>(R.id.layoutTitleBack).setOnClickListener {
                onBackButtonPressed?.onBackFromAnnouncements()
            }


        }

    }

    companion object {
        const val TAG = "AnnouncementDetails"
        fun newInstance(article: Storefront.ArticleEdge?): AnnouncementDetailsFragment =
                AnnouncementDetailsFragment().also {
                    it.article = article
                }
    }
}
