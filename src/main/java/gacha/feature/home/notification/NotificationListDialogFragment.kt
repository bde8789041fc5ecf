/*
 * Shows a bottom sheet listing notifications, with a collect button for unclaimed notification
 * bonuses. newInstance stores the list in the arguments, and itemsList rebuilds it on first use
 * for the adapter. Taps on items with a link go through handlePush, which sends a local broadcast
 * before the sheet closes. The collect button follows the view model's count of unclaimed bonuses
 * and opens ClaimDiamondsDialog.
 */
package gacha.feature.home.notification

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import gacha.common.data.model.Notification
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseBottomSheetFragment
import gacha.feature.home.R
import org.koin.android.viewmodel.ext.android.viewModel

class NotificationListDialogFragment : BaseBottomSheetFragment<NotificationListDialogViewModel>() {

    // Kept in the arguments as JSON, so the list outlives a recreation of the sheet
    val itemsList: List<Notification> by lazy {
        // requireArguments throws if the fragment was created without arguments, so it must be
        // built through newInstance; Gson turns the JSON array back into a list.
        Gson().fromJson(requireArguments().getString(ARG_ITEMS), Array<Notification>::class.java).toList()
    }

    override val vm: NotificationListDialogViewModel by viewModel()
    override var layoutId: Int = R.layout.notification_list_fragment_dialog
    private val adapter by lazy {
        // Taps on items whose linkUrl is null do nothing; otherwise the link is broadcast first
        // and the sheet is dismissed afterwards, while context is still attached.
        NotificationsListAdapter(itemsList) {
            val linkUrl = it.linkUrl
            if(linkUrl != null) {
                handlePush(linkUrl)
                dismiss()
            }
        }
    }

    companion object {
        private const val ARG_ITEMS = "itemsList"

        fun newInstance(itemsList: List<Notification>): NotificationListDialogFragment {
            return NotificationListDialogFragment().apply {
                arguments = Bundle().apply { putString(ARG_ITEMS, Gson().toJson(itemsList)) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the theme is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialogTheme)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        (dialog as BottomSheetDialog).apply {
            setContentView(layoutId)
            window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // Reads the private behavior field by reflection; getDeclaredField searches only the
            // dialog's runtime class itself, not its superclasses.
            val behaviorField = javaClass.getDeclaredField("behavior")
            behaviorField.isAccessible = true
            val behavior: BottomSheetBehavior<*> = behaviorField.get(dialog) as BottomSheetBehavior<*>
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Snapping back to expanded on every drag start keeps the user from swiping
                    // the sheet down, so it closes only through dismiss.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.notificatiosns_list).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.notificatiosns_list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.notificatiosns_list)
            .setOnTouchListener { view, motionEvent ->
                // Intercept the touch event of the recycler view, so that it won't pass to its parent
                view.parent.requestDisallowInterceptTouchEvent(true)
                view.onTouchEvent(motionEvent)
                // Consume the event in recyclerView, so it won't pass to window
                true
            }

        // The empty-state text starts hidden and is shown below only when itemsList has no
        // entries.
        requireView().findViewById<AppTextView>(R.id.tv_no_messages).gone()

        // Sets the collect button once from the stored user; if the user or its bonus list is
        // null, the button keeps its layout state until the observer below delivers a count.
        vm.pref.user?.unclaimedNotificationBonuses?.run {
            collectBtnVisibility(this.size)
        }
        if(itemsList.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.notificatiosns_list).gone()
            requireView().findViewById<AppTextView>(R.id.tv_no_messages).visible()
        }

        adapter.replaceAllItems(itemsList)
        requireView().findViewById<ImageView>(R.id.iv_exit).setOnClickListener{
            dismiss()
        }
        vm.pref.unclaimedNotificationBonusesSize.observe(viewLifecycleOwner, Observer {
            collectBtnVisibility(it)
        })

        requireView().findViewById<AppTextView>(R.id.btn_collect).setOnClickListener{
            vm.pref.user?.unclaimedNotificationBonuses?.run {
                if(this.size > 0) {
                    // Uses the child fragment manager so the claim dialog opens on top of this
                    // sheet; nothing opens when there are no unclaimed bonuses.
                    ClaimDiamondsDialog.newInstance().show(childFragmentManager, null)
                }
            }
        }
    }

    private fun collectBtnVisibility(unclaimedNotificationBonusesSize: Int) {
        // Hide first, then show only for a positive count: 0 leaves the button gone, 3 makes it
        // visible.
        requireView().findViewById<AppTextView>(R.id.btn_collect).gone()
        if(unclaimedNotificationBonusesSize > 0) {
            requireView().findViewById<AppTextView>(R.id.btn_collect).visible()
        }
    }

    internal fun handlePush(linkUrl: String) {
        val intent = Intent("anEvent")
        intent.putExtra("PUSH_RECEIVE_EVENT", linkUrl)
        // If the fragment is no longer attached, context is null and no broadcast is sent.
        context?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }
}
