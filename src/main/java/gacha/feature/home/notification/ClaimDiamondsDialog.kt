/*
 * Shows the user's unclaimed notification bonuses in a bottom sheet, along with a total and the
 * current diamond and point balances, and offers a claim-all button. setupDialog sets the content
 * view and forces the sheet expanded through its BottomSheetBehavior, which it reads reflectively.
 * onViewCreated fills the list and the total, then writes both balances once and observes them for
 * later changes. It also wires the touch and click handlers. Claiming calls the view model, plays
 * three Lottie animations, hides them when the trail animation ends, and hides the button.
 */
package gacha.feature.home.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.invisible
import com.meldavik.android.common.extension.visible

import gacha.common.data.model.UnclaimedNotificationBonuses
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseBottomSheetFragment
import gacha.feature.home.R

import java.lang.reflect.Field
import java.text.DecimalFormat
import java.text.NumberFormat

import org.koin.android.viewmodel.ext.android.viewModel

class ClaimDiamondsDialog: BaseBottomSheetFragment<ClaimDiamondsViewModel>() {
    /**
     * Resolved lazily through Koin's viewModel delegate on first access.
     */
    override val vm: ClaimDiamondsViewModel by viewModel()

    /**
     * setupDialog inflates this same layout into the dialog.
     */
    override var layoutId: Int = R.layout.claim_diamonds_dialog_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects a dialog created after it, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialogTheme)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupDialog(dialog: Dialog, style: Int) {
        // Throws ClassCastException if the dialog is not a BottomSheetDialog.
        val bottomSheetDialog = dialog as BottomSheetDialog
        bottomSheetDialog.setContentView(layoutId)
        // A transparent window leaves only the inflated layout's own background visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val behaviorField: Field
        val behavior: BottomSheetBehavior<*>
        // getDeclaredField searches only the runtime class and throws NoSuchFieldException if it
        // declares no field named behavior.
        behaviorField = bottomSheetDialog.javaClass.getDeclaredField("behavior")
        behaviorField.isAccessible = true
        behavior = behaviorField.get(bottomSheetDialog) as BottomSheetBehavior<*>
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // keep the sheet expanded whenever the user starts dragging it
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only STATE_DRAGGING is overridden; other states such as settling pass through.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) behavior.state =
                    BottomSheetBehavior.STATE_EXPANDED
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


                // Both branches below reuse this list, so it gets its vertical layout manager
                // before any adapter is set.
                requireView().findViewById<RecyclerView>(R.id.unclaimed_diamonds_list).also {
                    it.layoutManager = LinearLayoutManager(context)
                }
        var sumOfClaimedDiamonds = 0
        // A null user and a null list both reach the empty branch, which leaves
        // total_sum_of_diamonds untouched.
        val unclaimedNotificationBonuses = vm.pref.user?.unclaimedNotificationBonuses
        if (unclaimedNotificationBonuses.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.unclaimed_diamonds_list).gone()
        } else {
            val adapter = UnclaimedNotificationBonusesAdapter(unclaimedNotificationBonuses)
            requireView().findViewById<RecyclerView>(R.id.unclaimed_diamonds_list).also {
                it.adapter = adapter
                // Example: amounts 1200 and 300 sum to 1500, which a US-locale integer format
                // shows as "1,500".
                for (bonuses: UnclaimedNotificationBonuses in unclaimedNotificationBonuses) {
                    sumOfClaimedDiamonds += bonuses.amount
                }
                requireView().findViewById<AppTextView>(R.id.total_sum_of_diamonds).text = NumberFormat.getIntegerInstance().format(sumOfClaimedDiamonds)
            }
        }
        // This fills the diamonds text right away; the observer below handles later changes.
        setDiamondsValue(vm.pref.userDiamonds.value)
        setPointsValue()
        vm.pref.userDiamonds.observe(viewLifecycleOwner,
            androidx.lifecycle.Observer { diamonds -> setDiamondsValue(diamonds) })
        // The emitted value is ignored; setPointsValue rereads pointBalance from pref.user.
        vm.pref.userPoints.observe(viewLifecycleOwner,
            androidx.lifecycle.Observer { setPointsValue() })
        // Asking the parent not to intercept lets the list scroll inside the sheet instead of the
        // sheet taking the drag. Returning true consumes every event.
        requireView().findViewById<RecyclerView>(R.id.unclaimed_diamonds_list)
            .setOnTouchListener { v, event ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                v.onTouchEvent(event)
                true
            }
        requireView().findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
            dismiss()

        }
        // The animations and the hiding of the button follow the claimAllBonus call directly in
        // this handler.
        requireView().findViewById<AppButton>(R.id.btn_claim_Bouns).setOnClickListener {
            vm.claimAllBonus()
            requireView().findViewById<LottieAnimationView>(R.id.bg_animation_view).visible()
            requireView().findViewById<LottieAnimationView>(R.id.sparkles_animation_view).visible()
            requireView().findViewById<LottieAnimationView>(R.id.diamond_trail_animation_view).visible()
            // Only the trail animation's end hides all three views, so its length sets how long
            // the others stay visible.
            requireView().findViewById<LottieAnimationView>(R.id.diamond_trail_animation_view).addAnimatorListener(object : AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    requireView().findViewById<LottieAnimationView>(R.id.bg_animation_view).gone()
                    requireView().findViewById<LottieAnimationView>(R.id.sparkles_animation_view).gone()
                    requireView().findViewById<LottieAnimationView>(R.id.diamond_trail_animation_view).gone()
                }
            })
            requireView().findViewById<LottieAnimationView>(R.id.bg_animation_view).playAnimation()
            requireView().findViewById<LottieAnimationView>(R.id.sparkles_animation_view).playAnimation()
            requireView().findViewById<LottieAnimationView>(R.id.diamond_trail_animation_view).playAnimation()
            // invisible keeps the button's space, so the layout does not shift. Nothing here makes
            // it visible again.
            requireView().findViewById<AppButton>(R.id.btn_claim_Bouns).invisible()
        }

    }

    companion object {

        fun newInstance(): ClaimDiamondsDialog {
            return ClaimDiamondsDialog()
        }
    }
    /**
     * this method is used to set diamonds value text , after a new value passes to viewmodel diamond Balance.
     * @param newDiamondsValue passed Balance value to fill Int range to be format = #,###
     */

    private fun setDiamondsValue(newDiamondsValue: Int?) {
        // A null balance is skipped, and the previous text stays.
        newDiamondsValue?.let {
            val newDiamondValue = it.toDouble()
            // Uses the default locale's symbols; 1234567 becomes "1,234,567" where the grouping
            // separator is a comma.
            val decimalFormat = DecimalFormat("#,###")
            requireView().findViewById<AppTextView>(R.id.tvDiamonds_dialog).text = decimalFormat.format(newDiamondValue)
        }
    }

    /**
     * *this method is used to set point text value in our layout
     */
    private fun setPointsValue() {
        // If either the user or pointBalance is null, the points text stays unchanged.
        vm.pref.user?.let {
            it.pointBalance?.let { value ->
                val newPointValue = value.toDouble()
                val decimalFormat = DecimalFormat("#,###")
                requireView().findViewById<AppTextView>(R.id.tvPoints_dialog).text = decimalFormat.format(newPointValue)
            }
        }
    }

}
