/*
 * Shows the events list and forwards a tapped article to an EventsNavigationListener. onCreate
 * loads the feature's Koin module before super.onCreate, so the view model can be resolved. On
 * view creation the recycler gets its adapter first. Then the list LiveData is observed with the
 * view lifecycle and the click stream is subscribed until viewDisposable is disposed. vm.getEvents
 * runs last, after both observers are in place.
 */
package com.app.events.events

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.app.events.EventsNewsViewModel
import com.app.events.R
import com.app.events.di.injectFeature
import com.shopify.buy3.Storefront.ArticleEdge
import gacha.common.core.ext.disposeBy
import gacha.common.presentation.navigation.EventsNavigationListener
import gacha.common.presentation.ui.frag.BaseFrag
import org.koin.android.viewmodel.ext.android.viewModel

class EventsFragment : BaseFrag<EventsNewsViewModel>() {

    override val vm: EventsNewsViewModel by viewModel()

    override var layoutId: Int = R.layout.fragment_events;

    var options = Options()

    /**
     * Lazy, so the adapter is built on first use, with this fragment as its ViewInterface.
     */
    private val eventsAdapter: EventsAdapter by lazy {
        EventsAdapter(this)
    }

    var listener: EventsNavigationListener? = null;

    override fun onAttach(context: Context) {
        super.onAttach(context)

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

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must run before super.onCreate, which may resolve the view model. injectFeature
        // loads the module at most once.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        initControllers()
        observeList()
    }

    private fun observeList() {

        vm.getEventsList().observe(viewLifecycleOwner, Observer {
            // Each emission replaces the whole list and redraws every row.
            eventsAdapter.list = it
            eventsAdapter.notifyDataSetChanged()
        })

        eventsAdapter.viewClickedObservable.subscribe {
            listener?.onShowEvent(it)
        }
            .disposeBy(viewDisposable)

        vm.getEvents()
    }

    private fun initControllers() {
        view!!.findViewById<RecyclerView>(R.id.rv_events)
            .adapter = eventsAdapter
        view!!.findViewById<RecyclerView>(R.id.rv_events)
            .hasFixedSize()
    }

    /**
     * Holds the values set through the builder block of newInstance.
     */
    class Options {
        var article: ArticleEdge? = null
        var onSelectItem: (() -> Unit)? = null
    }

    companion object {
        fun newInstance(block: Options.() -> Unit): EventsFragment {
            val fragment = EventsFragment()
            fragment.options.block()

            return fragment
        }
    }
}
