/*
 * Password field with a visibility toggle and error styling driven by the validation extensions.
 * The hint from XML is stored during construction, then applied together with the toggle listener
 * in onFinishInflate. Each tap flips showPassword and swaps both the icon and the transformation
 * method, using whichever icon pair setIcons last supplied. Validation results only switch the
 * container background between the red and the plain curved drawable.
 */
package gacha.common.presentation.ui.custom

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import gacha.common.presentation.R
import kotlinx.android.synthetic.main.app_pwd_input.view.*

class AppPwdInput @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    defStyle: Int = R.attr.shEditTextStyle
) : LinearLayout(context, attrs, defStyle), InputValidator {

    // False means the text is masked; each tap on the icon inverts it.
    private var showPassword = false
    private var hint = ""

    init {
        inflate(context, R.layout.app_pwd_input, this)
        resolveAttrs()
    }

    private fun resolveAttrs() {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.AppPwdInput)

            hint = ta.getString(R.styleable.AppPwdInput_android_hint).orEmpty()

            ta.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setHint(hint)
        // Toggles between masked and plain password text
        ivAppPasswordInputLayout.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // A null transformation method shows the raw text, and a new
                // PasswordTransformationMethod masks it again.
                if (showPassword) {
                    showPassword = false
                    ivAppPasswordInputLayout.setImageResource(iconShow)
                    etAppPasswordInputLayout.transformationMethod = PasswordTransformationMethod()

                } else {
                    showPassword = true
                    ivAppPasswordInputLayout.setImageResource(iconHide)
                    etAppPasswordInputLayout.transformationMethod = null
                }
            }
        })
    }

    // Defaults to the orange pair; setIcons replaces both and also updates the visible icon at
    // once.
    private var iconShow = R.drawable.ic_show_orange
    private var iconHide = R.drawable.ic_hide_orange

    fun setHint(hint: String) {
        etAppPasswordInputLayout.hint = hint
    }

    fun setText(text: String) {
        etAppPasswordInputLayout.setText(text)
    }

    val text: String
        get() = etAppPasswordInputLayout.text.toString()

    fun setIcons(iconShow: Int, iconHide: Int) {
        ivAppPasswordInputLayout.setImageResource(iconShow)
        this.iconShow = iconShow
        this.iconHide = iconHide
    }

    fun setBackground(drawable: Int) {
        setBackgroundResource(drawable)
    }

    // Starts empty and is an ArrayList, so the add and remove extensions can change it.
    override val validators: List<Validator> = arrayListOf()

    override val validatedText: String
        get() = etAppPasswordInputLayout.text.toString()

    override fun onValidationSuccess() {
        clearError()
    }

    // The string resource id is ignored, and only the red background marks the failure.
    override fun onValidationError(error: Int) {
        setError()
    }

    fun setError() {
        containerAppPasswordInputLayout.setBackgroundResource(R.drawable.background_curved_red)
    }

    fun clearError() {
        containerAppPasswordInputLayout.setBackgroundResource(R.drawable.background_curved)
    }

}
