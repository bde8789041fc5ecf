/*
 * Lists announcements in a RecyclerView and hands a tapped one to the navigation listener. Once
 * the view exists, initControllers attaches the lazily built adapter. Then observeList binds the
 * view model's announcement LiveData to the adapter, subscribes to row taps and finally asks the
 * view model to load. The listener comes from the parent fragment or activity on attach and is
 * cleared on detach.
 */
package com.app.events.announcements

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.app.events.EventsNewsViewModel
import com.app.events.R
import com.app.events.di.injectFeature
import com.shopify.buy3.Storefront
import gacha.common.core.ext.disposeBy
import gacha.common.presentation.navigation.EventsNavigationListener
import gacha.common.presentation.ui.frag.BaseFrag
import org.koin.android.viewmodel.ext.android.viewModel

class AnnouncementsFragment : BaseFrag<EventsNewsViewModel>() {

    /**
     * Holds caller settings filled in through the newInstance block.
     */
    class Options {
        var article: Storefront.ArticleEdge? = null
        var onSelectItem: (() -> Unit)? = null
    }

    override val vm: EventsNewsViewModel by viewModel()

    var listener: EventsNavigationListener? = null

    override var layoutId: Int = R.layout.fragment_announcements


    var options: Options = Options()

    private val announcementsAdapter: AnnouncementsAdapter by lazy {
        AnnouncementsAdapter(this@AnnouncementsFragment)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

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

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called ahead of super.onCreate, so whatever it registers is in place before the base
        // class's creation work runs.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        initControllers()
        observeList()
    }


    private fun observeList(){
        vm.getAnnouncementsList()
                .observe(viewLifecycleOwner, Observer {
                    // Each emission replaces the whole list and redraws every row, since
                    // notifyDataSetChanged carries no change details.
                    announcementsAdapter.list = it
                    announcementsAdapter.notifyDataSetChanged()
                })

        announcementsAdapter.viewClickedObservable.subscribe {
            listener?.onShowAnnouncement(it)
        }.disposeBy(viewDisposable)
        // The load is triggered only after the observer and tap subscription are in place, so the
        // first result arrives at an adapter that is already wired.
        vm.getAnnouncements()
    }
    private fun initControllers() {
        view!!.findViewById<RecyclerView>(R.id.rv_announcements)
                .let {
                    it.setAdapter(announcementsAdapter)
                    it.hasFixedSize()
                }

    }

    companion object {
        fun newInstance(block: Options.() -> Unit): AnnouncementsFragment =
            AnnouncementsFragment().also {
                // The block runs against the fresh Options before the fragment is returned, so the
                // settings exist before any lifecycle callback.
                block.invoke(it.options)
            }
    }
}
