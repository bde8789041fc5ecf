/*
 * Shows a full-screen cart error screen. It plays an animated mascot once, then sets up shared
 * views according to the integer type, which is compared against CartErrorDialogType values. For
 * the not-enough-points kind it shows the toolbar, arrow and second message, fills in the
 * formatted points, and builds a message from the cart total with its braced parts colored. For
 * the out-of-stock kind it hides those views and shows a fixed string. A type matching neither
 * value leaves the views as the layout defines them, and the close button navigates back in every
 * case.
 */
package gacha.feature.cart

import android.text.SpannableStringBuilder
import android.widget.ImageView
import android.widget.LinearLayout
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import gacha.common.presentation.glide.loadGifGlideOnce
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.util.makeSpannable
import java.text.DecimalFormat
import org.koin.android.viewmodel.ext.android.viewModel

class CartErrorDialog(private val type: Int, private val points: Int? = 15, private val cartTotal: Int = 15) : BaseFrag<NoEnoughPointsViewModel>(), FullScreen {

    override val vm by viewModel<NoEnoughPointsViewModel>()

    override var layoutId = R.layout.cart_error_dialog

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        val imageMascot = R.raw.mascot_orange
        val imageIv: AppImageView = requireView().findViewById(R.id.imageMascot)
        loadGifGlideOnce(imageIv, requireContext(), imageMascot)
        if (type == CartErrorDialogType.NO_ENOUGH_POINTS.value) {
            val toolbar: LinearLayout = requireView().findViewById(R.id.layoutToolbarGeneric)
            toolbar.visible()
            val arrow: ImageView = requireView().findViewById(R.id.iv_arrow)
            arrow.visible()
            val playMoreMessage: AppTextView = requireView().findViewById(R.id.noEnoughPointsMessageTextView2)
            playMoreMessage.visible()
            // A null points leaves tvPoints as the layout sets it; otherwise 12345 becomes 12,345,
            // with the grouping separator taken from the default locale.
            points?.toDouble()?.let {
                val decimalFormat = DecimalFormat("#,###")
                val formattedAmount = decimalFormat.format(it)
                val textViewPoints: AppTextView = requireView().findViewById(R.id.tvPoints)
                textViewPoints.text = formattedAmount
            }
            val message: AppTextView = requireView().findViewById(R.id.noEnoughPointsMessageTextView)
            message.text = buildMessage()
        } else if (type == CartErrorDialogType.ITEM_OUT_OF_STOCK.value) {
            val toolbar: LinearLayout = requireView().findViewById(R.id.layoutToolbarGeneric)
            toolbar.gone()
            val arrow: ImageView = requireView().findViewById(R.id.iv_arrow)
            arrow.gone()
            val playMoreMessage: AppTextView = requireView().findViewById(R.id.noEnoughPointsMessageTextView2)
            playMoreMessage.gone()
            val message: AppTextView = requireView().findViewById(R.id.noEnoughPointsMessageTextView)
            message.text = getString(R.string.Item_out_of_stock)
        }

        // The close listener is attached after the branches, so it works for any type value.
        val closeBtn: AppImageView = requireView().findViewById(R.id.btnClose)
        closeBtn.setOnClickListener {
            onBackNavigation()
        }
    }

    // Highlights the parts of the message enclosed in braces
    private fun buildMessage(): SpannableStringBuilder {
        // cartTotal fills the string's format argument. The lazy pattern makes each {...} pair a
        // separate match, so text between two braced parts stays uncolored.
        return getString(R.string.not_enough_points_1, cartTotal)
            .makeSpannable(
                "\\{.*?\\}",
                getColor(R.color.new_theme_shop_light),
                true
            )
    }
}
