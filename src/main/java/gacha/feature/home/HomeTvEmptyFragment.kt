/*
 * Shows a mascot and a rewarded-video tip area, and switches their look based on live view-model
 * data. Observers on the unread flags swap the mascot animation. A feature flag decides whether
 * the tip area is wired to TapJoy playback or hidden. When the flag is on, the video-ads manager
 * state moves the tip between its available, rewarded and unavailable looks. The diamond icon span
 * is built in onCreate, before any view exists, so it is ready when a reward message is rendered;
 * the view wiring waits for doOnViewCreated.
 */
package gacha.feature.home

import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.animation.AccelerateInterpolator

import androidx.lifecycle.Observer

import com.app.events.NewsEventsPopupDialog
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible

import gacha.common.presentation.ui.frag.BaseFrag
import gacha.feature.home.VideoAds.VideoAdsManagerState
import gacha.feature.home.di.injectFeature

import kotlinx.android.synthetic.main.fragment_home_tv_empty.*

import org.koin.android.viewmodel.ext.android.viewModel

class HomeTvEmptyFragment : BaseFrag<HomeEmptyViewModel>() {
    override val vm: HomeEmptyViewModel by viewModel()

    override var layoutId: Int = R.layout.fragment_home_tv_empty

    private var isLoadingAd = false
    /**
     * Built once by setupDiamondIcon and reused as the inline diamond in the reward message.
     */
    var imageSpan: ImageSpan? = null
    /**
     * Assigned only in setupDiamondIcon; the custom span's draw reads it, so it must be set before
     * any reward text is drawn.
     */
    lateinit var drawable: Drawable

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the feature's Koin modules are loaded before the lazily
        // resolved view model is used.
        injectFeature()
        super.onCreate(savedInstanceState)
        // The fragment is attached by onCreate, so the context!! inside setupDiamondIcon has a
        // host to return.
        setupDiamondIcon()
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        setupUi()
    }

    private fun setupUi() {
        showMascot()

        // Both observers call showMascot, which reads both flags, so a change to either one
        // refreshes the mascot against the pair.
        vm.dm.pref.hasUnreadEvents.observe(
            viewLifecycleOwner,
            Observer {
                showMascot()
            }
        )
        vm.dm.pref.hasUnreadAnnouncments.observe(
            viewLifecycleOwner,
            Observer {
                showMascot()
            }
        )
        setupMascotClick()

        ll_tv_tip_view.setOnClickListener {
            loadRewardedVideo()
        }
        tv_view.setOnClickListener {
            loadRewardedVideo()
        }

        vm.setupAds()
        // True registers the TapJoy and manager-state observers and then shows the offer; false
        // hides the whole tip area.
        vm.isFeatureVideoAds.observe(
            viewLifecycleOwner,
            Observer {
                if (it) {
                    setupRewardedVideoAd()
                    // setup videoAds
                    videoAdsManagerStateUpdated()

                    videoAdsManagerAdAvailable()
                } else {
                    videoAdsManagerAdsNotAvailable()
                }
            }
        )

        // Reveals the tip views on every emission, whatever the emitted value.
        vm.gachaTapJoy.isContentReady.observe(
            viewLifecycleOwner, Observer {
            ll_tv_tip_view.visible()
            tv_view.visible()
        })
    }

    private fun showMascot() {
        // Uses the tapped animation if either flag is true; for example, announcements true with
        // events still null gives leading_mascot_tapped.
        imageMascotPopup.setGifResource(
            if (vm.pref.hasUnreadAnnouncments.value == true || vm.pref.hasUnreadEvents.value == true)
                R.drawable.leading_mascot_tapped
            else
                R.drawable.ic_mascot_tv
        )
    }

    private fun setupRewardedVideoAd() {
        activity?.let {
            vm.gachaTapJoy.initTapJoy(it)
        }
        // After handling a dismiss, both flags are reset to false, so a later re-delivery of the
        // old true value does not count the ad again.
        vm.gachaTapJoy.isVideoPlayDismiss.observe(
            viewLifecycleOwner,
            Observer { isVideoPlayDismiss ->
                if (isVideoPlayDismiss) {
                    vm.didWatchAd()
                    vm.gachaTapJoy.isVideoPlayDismiss.value = false
                    vm.gachaTapJoy.isVideoPlayCompleted.value = false
                }
            }
        )
        vm.gachaTapJoy.isVideoPlayCompleted.observe(
            viewLifecycleOwner,
            Observer { isVideoPlayCompleted ->
                if (isVideoPlayCompleted) {
                    vm.didWatchEnoughAd()
                }
            }
        )
    }

    private fun loadRewardedVideo() {
        vm.gachaTapJoy.showDirectPlayContent()
    }

    private fun videoAdsManagerAdAvailable() {
        rewardLabel.gone()
        ll_tv_tip_view.isClickable = true
        tv_view.isClickable = true

        // Colors only the first occurrence of the free text inside earn_free. For example, if
        // earn_free were "Earn free gems" and free were "free", the span would cover 5 to 9. If
        // the substring is absent, indexOf returns -1 and setSpan rejects the range.
        val earnFreeSpannableString = getString(R.string.earn_free)
        val spannable = SpannableString(earnFreeSpannableString)
        val blueForegroundColor =
            ForegroundColorSpan(getColor(R.color.tv_reward_label_color))
        spannable.setSpan(
            blueForegroundColor,
            earnFreeSpannableString.indexOf(
                getString(R.string.free)
            ),
            earnFreeSpannableString.indexOf(
                getString(R.string.free)
            ) + getString(R.string.free).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvDiamondsCount.setText(spannable)
    }

    private fun videoAdsManagerAdsNotAvailable() {
        ll_tv_tip_view.gone()
        tv_view.gone()
        ll_reward_label.gone()
        tv_view.isClickable = false

        ll_tv_tip_view.isClickable = false
    }

    private fun videoAdsManagerRewarded(rewardedDiamonds: Int = 1) {
        // The synthetic lookup gives null once the fragment's view is gone, so a late state update
        // returns here without touching the views.
        if (rewardLabel == null) return
        val youEarnedSpannableString = SpannableString(
            getString(R.string.videoAds_youEarned)
        )

        // The icon replaces the last character of the localized string, so that character acts as
        // the slot for the diamond; " !" is appended after it.
        youEarnedSpannableString.setSpan(
            imageSpan,
            youEarnedSpannableString.length - 1,
            youEarnedSpannableString.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        tvDiamondsCount.setText(
            TextUtils.concat(
                youEarnedSpannableString,
                " !"
            )
        )
        ll_tv_tip_view.visible()

        rewardLabel.visible()
        rewardLabel.text = "+$rewardedDiamonds"

        rewardLabelJump()

        // Clicks stay off while the reward is on display, so no further ad can be started from the
        // tip.
        ll_tv_tip_view.isClickable = false

        tv_view.isClickable = false
    }

    private fun setupMascotClick() {
        imageMascotPopup.setOnClickListener {
            activity?.let {
                // The popup cannot be dismissed by cancelling and is shown under the tag
                // NewsEventsPopup.
                NewsEventsPopupDialog.newInstance {
                    setCancellable(false)
                }
                    .show(
                        it.supportFragmentManager,
                        "NewsEventsPopup"
                    )
            }
        }
    }

    private fun setupDiamondIcon() {
        // The guard keeps a single span per fragment instance.
        if (imageSpan == null) {
            drawable =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    resources.getDrawable(R.drawable.ic_tv_diamond, context!!.theme)
                } else {
                    resources.getDrawable(R.drawable.ic_tv_diamond)
                }
            // Drawables start with empty bounds and would draw nothing, so the bounds are set to
            // the icon's natural size.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            imageSpan =
                object : ImageSpan(drawable, ALIGN_BOTTOM) {
                    override fun draw(
                        canvas: Canvas,
                        text: CharSequence?,
                        start: Int,
                        end: Int,
                        x: Float,
                        top: Int,
                        y: Int,
                        bottom: Int,
                        paint: Paint
                    ) {
                        val icon: Drawable = drawable
                        canvas.save()
                        // Puts the icon's bottom on the line bottom, raised by half the font
                        // descent; for example, bottom 60, icon bottom 40 and descent 8 give 60 −
                        // 40 − 4 = 16.
                        val transY: Int =
                            bottom - icon.bounds.bottom - paint.fontMetricsInt.descent / 2
                        canvas.translate(x, transY.toFloat())
                        icon.draw(canvas)
                        canvas.restore()
                    }
                }
        }
    }

    private fun rewardLabelJump() {
        // A repeat count of 6 in REVERSE mode gives 7 half-second passes, 3.5 s in all. An odd
        // number of passes ends on the 0f leg, so the label comes to rest in place.
        val animator = ObjectAnimator.ofFloat(rewardLabel, "translationY", -25f, 0f)
        animator.repeatCount = 6
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.duration = 500
        animator.interpolator = AccelerateInterpolator()
        animator.start()
    }

    private fun videoAdsManagerStateUpdated() {
        vm.videoAdsManager.state.observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it) {
                    // This state leaves the UI unchanged.
                    VideoAdsManagerState.videoAdShouldReward -> {

                    }
                    VideoAdsManagerState.rewarded -> {
                        // The state's value carries the reward count shown as "+n".
                        videoAdsManagerRewarded(it.value.toInt())
                    }
                    VideoAdsManagerState.videoAdAvailable -> {
                        videoAdsManagerAdAvailable()
                    }
                    VideoAdsManagerState.notAvailable -> {
                        videoAdsManagerAdsNotAvailable()
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Takes no arguments, so nothing is placed in the fragment's arguments bundle.
         */
        fun newInstance(): HomeTvEmptyFragment {
            return HomeTvEmptyFragment()
        }
    }
}
