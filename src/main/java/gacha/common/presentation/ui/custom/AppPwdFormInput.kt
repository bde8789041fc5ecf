/*
 * Wraps a nested password input with a title line and an error line, and hands validation to that
 * nested view. The nested view supplies both the validator list and the text to check, so
 * validators added through this view end up in the nested view's list. Styled attributes read
 * during construction set the title, the hint and a colour theme. The title and hint reach their
 * views only in onFinishInflate. A text watcher removes a shown error once the text passes, while
 * errors appear only through an explicit validate call or setError.
 */
package gacha.common.presentation.ui.custom

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import gacha.common.presentation.R
import kotlinx.android.synthetic.main.app_pwd_form_input.view.*
import kotlinx.android.synthetic.main.app_pwd_input.view.*

class AppPwdFormInput @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), InputValidator {

    // Held until onFinishInflate pushes it to the title view; stays empty when the attribute is
    // missing.
    private var title = ""
    private var hint = ""

    init {
        inflate(context, R.layout.app_pwd_form_input, this)
        resolveAttrs()

        // Clear the error as soon as the typed text becomes valid
        etAppPasswordFormInputLayout.etAppPasswordInputLayout.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // isValid runs the validators without callbacks, so typing never raises an error
                // here; it only removes one once the text passes.
                if (isValid()) clearError()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun resolveAttrs() {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.AppPwdFormInput)

            title = ta.getString(R.styleable.AppPwdFormInput_android_title) ?: title
            hint = ta.getString(R.styleable.AppPwdFormInput_android_hint) ?: hint
            // A missing theme attribute falls back to 2, the orange title style.
            setTheme(ta.getInt(R.styleable.AppPwdFormInput_passwordInputTheme, 2))

            ta.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setTitle(title)
        etAppPasswordFormInputLayout.setHint(hint)
    }

    fun setTitle(@StringRes resId: Int) {
        tvTitleAppPasswordFormInputLayout.setText(resId)
    }

    fun setTitle(title: String) {
        tvTitleAppPasswordFormInputLayout.text = title
    }

    val text: String
        get() = etAppPasswordFormInputLayout.text

    fun setError(error: String) {
        tvErrorAppPasswordFormInputLayout.text = error
        etAppPasswordFormInputLayout.setError()
    }

    override val validators: List<Validator>
        get() = etAppPasswordFormInputLayout.validators

    override val validatedText: String
        get() = etAppPasswordFormInputLayout.validatedText

    override fun onValidationSuccess() {
        clearError()
    }

    // A zero resource id cannot be looked up, so it shows an empty message while the nested input
    // is still marked as failed.
    override fun onValidationError(error: Int) {
        if (error == 0) {
            setError("")
        } else {
            setError(context.getString(error))
        }
    }

    fun clearError() {
        tvErrorAppPasswordFormInputLayout.text = ""
        etAppPasswordFormInputLayout.clearError()
    }

    fun setIcons(iconShow: Int, iconHide: Int) {
        etAppPasswordFormInputLayout.setIcons(iconShow, iconHide)
    }

    // Values 0 to 2 only restyle the title, 3 changes both the background and the title, and 4
    // changes only the background; any other value leaves the defaults.
    private fun setTheme(theme: Int) {
        when (theme) {
            0 -> setTextAppearance(R.style.TA_AvenirHeavy_14_Green)
            1 -> setTextAppearance(R.style.TA_AvenirHeavy_14_Turquoise)
            2 -> setTextAppearance(R.style.TA_AvenirHeavy_14_Orange)
            3 -> {
                etAppPasswordFormInputLayout.setBackground(R.drawable.bg_et_settings)
                setTextAppearance(R.style.TA_AvenirHeavy_14_Settings)
            }
            4 -> etAppPasswordFormInputLayout.setBackground(R.drawable.background_curved)
        }
    }

    // The context-taking overload covers platforms below API 23, where the one-argument
    // setTextAppearance does not exist.
    private fun setTextAppearance(style: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvTitleAppPasswordFormInputLayout.setTextAppearance(style)
        else
            tvTitleAppPasswordFormInputLayout.setTextAppearance(
                context,
                style
            )
    }

}
