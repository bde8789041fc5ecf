/*
 * Binds the home page's notification bell and its unread mark to two LiveData flags, both tied to
 * the view lifecycle. A tap on the bell marks everything read through the view model first, then
 * shows the list dialog as a child fragment.
 */
package gacha.feature.home

import android.os.Bundle

import androidx.lifecycle.Observer

import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible

import gacha.common.presentation.ui.frag.BaseFrag
import gacha.feature.home.di.injectFeature
import gacha.feature.home.notification.NotificationListDialogFragment

import kotlinx.android.synthetic.main.fragment_home.*

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The middle home page: the notifications bell, shown while the notifications feature is on, with
 * a mark while unread notifications exist. Opening the list reads them all.
 */
class HomeFragment : BaseFrag<HomeViewModel>() {
    override val vm: HomeViewModel by viewModel()

    override var layoutId: Int = R.layout.fragment_home

    /**
     * injectFeature runs before super.onCreate so this feature's Koin definitions are loaded
     * before the lazy vm is first resolved in onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        vm.isFeatureNotification.observe(viewLifecycleOwner, Observer {
            if (it) ivNotifications.visible() else ivNotifications.gone()
        })
        // The unread flag comes from the shared preferences, so the mark changes as soon as it is
        // updated.
        vm.pref.unreadNotificationsExist.observe(viewLifecycleOwner, Observer {
            if (it) ivNotificationsUnread.visible() else ivNotificationsUnread.gone()
        })
        ivNotifications.setOnClickListener {
            // Marks all notifications read before the dialog opens. A null notificationsList opens
            // the dialog with an empty list, and the dialog is shown without a tag.
            vm.readAllNotifications()
            NotificationListDialogFragment.newInstance(vm.notificationsList ?: emptyList())
                .show(childFragmentManager, null)
        }
    }

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
