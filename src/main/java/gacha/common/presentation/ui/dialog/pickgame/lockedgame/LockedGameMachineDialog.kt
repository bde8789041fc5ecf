/*
 * Shows a locked game machine as a dialog with the machine image, a play-to-unlock button whose
 * label carries the tokens spent and the diamonds required, and accent-colour tinting of the
 * border, button and lock icon. Values travel from newInstance into the arguments bundle, which
 * onCreate copies into the properties. Android calls onCreateDialog before onCreateView: the first
 * sets up the window and the second inflates layoutId. onViewCreated then blocks outside-touch
 * cancel and calls doOnViewCreated, which binds every view. Both buttons only dismiss the dialog.
 */
package gacha.common.presentation.ui.dialog.pickgame.lockedgame

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import gacha.common.presentation.R
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.util.VectorDrawableUtils
import java.math.BigDecimal
import java.text.DecimalFormat

class LockedGameMachineDialog : DialogFragment() {

    var gameAccentColor: String? = null
    var gameTitle: String? = null
    var gameImage: String? = null
    var gameDiamondValue: String? = null
    var gameDiamondsRequired: String? = null
    var tokenSpent: String? = null
    /**
     * Read in onCreateDialog and onCreateView, so it must be changed before the dialog is shown;
     * the arguments bundle does not hold it.
     */
    var transparentWindow = true
    var layoutId = R.layout.dialog_locked_game_machine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key yields null, so these properties keep their default of null.
            tokenSpent = it.getString("tokenSpent")
            gameAccentColor = it.getString("gameAccentColor")
            gameTitle = it.getString("gameTitle")
            gameImage = it.getString("gameImage")
            gameDiamondValue = it.getString("gameDiamondValue")
            gameDiamondsRequired = it.getString("gameDiamondsRequired")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        doOnViewCreated()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A window feature has to be requested before the dialog's content is set, so this
            // runs while the dialog is created.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            if (transparentWindow) {
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    /**
     * The properties are read once here, after onCreate has filled them from arguments. A null
     * image or accent colour skips its block.
     */
    fun doOnViewCreated() {
        gameImage?.let {
            val machineImage = requireView().findViewById<ImageView>(R.id.iv_game_machine)
            machineImage.loadImageGlide(
                context = context,
                url = it
            )
        }
        requireView().findViewById<AppButton>(R.id.btnPlayToUnlock)
            .setOnClickListener { dismiss() }

        // Fills the string resource's two placeholders with the token count and the grouped
        // diamond figure; in an English locale "12500" becomes "12,500". A null
        // gameDiamondsRequired is passed as a null argument.
        requireView().findViewById<AppButton>(R.id.btnPlayToUnlock)
            .setText(
                "   " + getString(
                    R.string._999_1_000_played,
                    tokenSpent,
                    gameDiamondsRequired?.let {
                        // BigDecimal throws NumberFormatException when the string is not numeric.
                        DecimalFormat("#,###").format(BigDecimal(it))
                    }
                )
            )

        gameAccentColor?.let { color ->
            val colorComplete = Color.parseColor(color)

            // Tint the dialog border with the game's accent colour
            val layoutBg = requireView().findViewById<ConstraintLayout>(R.id.bg_layout)
            // The safe cast gives null when the background is not a GradientDrawable, and then the
            // stroke is skipped.
            val shape = (layoutBg.background as? GradientDrawable)
            // The stroke width of 3 is in pixels, not dp, so it looks thinner on dense screens.
            shape?.setStroke(3, colorComplete)

            requireView().findViewById<ConstraintLayout>(R.id.bg_layout).background = shape


            // context is null once the fragment is detached, and then the button and lock tinting
            // is skipped.
            context?.let {
                // Builds the button background from the vector resource tinted with the accent
                // colour, passing the path name "path1" as strokeColorPath.
                val customBack = VectorDrawableUtils().getDrawable(
                    context = it,
                    drawableId = R.drawable.bg_button_loacked_game_machine_dialog,
                    tintColor = colorComplete,
                    strokeColorPath = "path1"
                )

                val btnPlayLocked = requireView().findViewById<AppButton>(R.id.btnPlayToUnlock)
                btnPlayLocked.background = customBack

                // Does the same for the lock icon, passing the path name "border".
                val iconLocked = VectorDrawableUtils().getDrawable(
                    context = it,
                    drawableId = R.drawable.ic_borderd_lock,
                    tintColor = colorComplete,
                    strokeColorPath = "border"
                )

                val lockView = requireView().findViewById<ImageView>(R.id.icLock)
                lockView.background = iconLocked

            }
        }

        requireView().findViewById<ImageView>(R.id.iv_exit).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * The last two parameters default to null, so callers without token or diamond data get a
         * label built from null values.
         */
        fun newInstance(
            gameAccentColor: String?,
            gameTitle: String?,
            gameImage: String?,
            gameDiamondValue: String?,
            gameDiamondsRequired: String? = null,
            tokenSpent: String? = null,
        ): LockedGameMachineDialog {
            val fragment = LockedGameMachineDialog()
            // Kept in arguments, so a dialog the system recreates reads them back in onCreate.
            fragment.arguments = bundleOf(
                "tokenSpent" to tokenSpent,
                "gameAccentColor" to gameAccentColor,
                "gameTitle" to gameTitle,
                "gameImage" to gameImage,
                "gameDiamondValue" to gameDiamondValue,
                "gameDiamondsRequired" to gameDiamondsRequired
            )
            return fragment
        }
    }
}
