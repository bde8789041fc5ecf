/*
 * Shows one storefront article's HTML body and sends back navigation to an
 * EventsNavigationListener. The listener is found on attach and cleared on detach, so taps outside
 * that window do nothing. updateContent needs the view to exist, because it looks views up through
 * view!!. Each non-null call renders the content and logs HOME_EVENT_TAPPED with the article
 * title.
 */
package com.app.events.events

import android.content.Context
import androidx.core.text.HtmlCompat
import com.app.events.EventsNewsViewModel
import com.app.events.R
import com.shopify.buy3.Storefront.ArticleEdge
import gacha.common.presentation.navigation.EventsNavigationListener
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseFrag
import org.koin.android.viewmodel.ext.android.viewModel

class EventDetailsFragment : BaseFrag<EventsNewsViewModel>() {

    override val vm: EventsNewsViewModel by viewModel()

    override var layoutId: Int = R.layout.fragment_event_details;

    var listener: EventsNavigationListener? = null;
    var article: ArticleEdge? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // When both the parent fragment and the host activity implement the listener, the parent
        // fragment wins. If neither implements it, the listener is null.
        listener = if (parentFragment != null && parentFragment is EventsNavigationListener) {
            parentFragment as EventsNavigationListener
        } else if (activity != null && activity is EventsNavigationListener) {
            activity as EventsNavigationListener?
        } else {
            null
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null;
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        view!!
            .findViewById<AppButton>(R.id.btn_back)
            .setOnClickListener {
                listener?.onBackFromEvents()
            }
    }

    /**
     * A null article leaves the view as it is and logs nothing.
     */
    fun updateContent(article: ArticleEdge?) {
        article?.let {
            view!!
                .findViewById<AppTextView>(R.id.tv_desc)
                .text = HtmlCompat.fromHtml(it.node.contentHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)

            // The article title is logged under the key "id".
            val args: HashMap<String, String> = hashMapOf(
                "id" to it.node.title)
            vm.logEvent("HOME_EVENT_TAPPED", args)
        }
    }

    companion object {
        const val TAG = "EventDetails"
        fun newInstance(article: ArticleEdge?): EventDetailsFragment {
            val fragment = EventDetailsFragment()
            // The article is only stored on the field here; the view is not filled at this point.
            fragment.article = article
            return fragment
        }
    }
}
