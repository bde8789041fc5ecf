/*
 * Combines a title, an AppEditText and an error label from app_form_input into one form field that
 * takes part in InputValidator validation. The constructor inflates the layout, reads XML
 * attributes into hint, title, input type and theme, and adds a text watcher that drops the error
 * once the field is valid. Validation results arrive through onValidationError and
 * onValidationSuccess, which switch the error text and the field background between red and
 * normal. Every other method looks the child views up by id on each call.
 */
package gacha.common.presentation.ui.custom

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import gacha.common.presentation.R

class AppFormInput : LinearLayout, InputValidator {

    private var hint = ""
    private var title = ""
    /**
     * Kept so resolveAttrs can read it after the constructor; it is null when the view is built in
     * code, and then no attribute is applied.
     */
    val attrs: AttributeSet?
    override val validators: MutableList<Validator> = mutableListOf()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.attrs = attrs
        inflate(context, R.layout.app_form_input, this)

        // Must follow inflate, since resolveAttrs calls setInputType and setTheme, which look up
        // the inflated children.
        resolveAttrs()

        findViewById<AppEditText>(R.id.etAppFormInputLayout).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after each edit; once isValid() holds, the error text and red background are
            // removed.
            override fun afterTextChanged(editable: Editable?) {
                if (this@AppFormInput.isValid())
                    clearError()
            }
        })
    }

    override val validatedText: String get() {
        val etAppFormInputLayout = findViewById<AppEditText>(R.id.etAppFormInputLayout)
        return etAppFormInputLayout.text.toString()
    }

    private fun resolveAttrs() {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.AppFormInput);
            typedArray.getString(R.styleable.AppFormInput_android_hint)?.let {
                hint = it
                title = it
            }
            // Zero is taken as no inputType in XML, so the layout's own inputType is kept.
            typedArray.getInt(R.styleable.AppFormInput_android_inputType, 0)
                    .takeIf { it != 0 }?.let { setInputType(it) }

            // With no inputTheme attribute the default 2 applies the shop text appearance and
            // background.
            setTheme(typedArray.getInt(R.styleable.AppFormInput_inputTheme, 2))

            // Read after the hint, so formInputTitle wins as title: hint "Email" with
            // formInputTitle "Your email" gives title "Your email" and hint "Email".
            typedArray.getString(R.styleable.AppFormInput_formInputTitle)?.let {
                title = it
            }

            typedArray.recycle()
        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onFinishInflate runs only when this view comes from XML inflation, which is also the
        // only case in which hint and title are read.
        setHint(hint)
        setTitle(title)
    }

    fun setupFocus() {
        // Keeps the keyboard closed and turns gaining focus into a click on the whole layout, so
        // its OnClickListener handles input instead of typing.
        findViewById<AppEditText>(R.id.etAppFormInputLayout).showSoftInputOnFocus = false
        findViewById<AppEditText>(R.id.etAppFormInputLayout).setOnFocusChangeListener(object: OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if(hasFocus) performClick()
            }

        })
    }

    fun removeFocus()
    {
        findViewById<AppEditText>(R.id.etAppFormInputLayout).clearFocus()
    }

    fun setTitle(title: Int) {
        val tvTitleAppFormInputLayout = findViewById<AppTextView>(R.id.tvTitleAppFormInputLayout)
        tvTitleAppFormInputLayout.setText(title)

    }

    fun setTitle(title: String) {
        val tvTitleAppFormInputLayout = findViewById<AppTextView>(R.id.tvTitleAppFormInputLayout)
        tvTitleAppFormInputLayout.text = title

    }


    fun setMaxLength(length: Int) {
        val etAppFormInputLayout = findViewById<AppEditText>(R.id.etAppFormInputLayout)
        // Replaces every existing input filter with this single length limit.
        etAppFormInputLayout.filters = arrayOf(InputFilter.LengthFilter(length))
    }

    fun setHint(hint: String) {
        val etAppFormInputLayout = findViewById<AppEditText>(R.id.etAppFormInputLayout)
        etAppFormInputLayout.hint = hint
    }

    override fun onValidationError(error: Int) {
        // A zero resource id means no message: the text is emptied but the field still turns red.
        if(error == 0)
            setError("")
        else
            setError(context.getString(error))
    }

    override fun onValidationSuccess() {
        clearError()
    }

    fun setError(text: String) {
        val tvError = findViewById<AppTextView>(R.id.tvErrorAppFormInputLayout)
        tvError.text = text
        findViewById<AppEditText>(R.id.etAppFormInputLayout).setBackgroundResource(R.drawable.background_curved_red)
    }

    fun clearError() {
        val tvError = findViewById<AppTextView>(R.id.tvErrorAppFormInputLayout)
        tvError.text = ""
        // Restores background_curved whatever theme background setTheme chose, such as bg_et_shop.
        findViewById<AppEditText>(R.id.etAppFormInputLayout).setBackgroundResource(R.drawable.background_curved)
    }

    fun setText(text: String?) {
        findViewById<AppEditText>(R.id.etAppFormInputLayout).setText(text)
    }

    val text: String get() {
        return findViewById<AppEditText>(R.id.etAppFormInputLayout).text.toString()
    }

    fun setInputType(type: Int) {
        findViewById<AppEditText>(R.id.etAppFormInputLayout).inputType = type
    }

    fun setImeType(type: Int) {
        findViewById<AppEditText>(R.id.etAppFormInputLayout).imeOptions = type
    }

    fun setInputFieldEnabled(enabled: Boolean) {
        findViewById<AppEditText>(R.id.etAppFormInputLayout).isEnabled = enabled
    }


    fun setEditTextBackground(resId: Int) {
        findViewById<AppEditText>(R.id.etAppFormInputLayout).setBackgroundResource(resId)

    }

    fun setTheme(themeIndex: Int) {
        // Indices outside 0 to 4 change nothing; 0 and 1 restyle only the title, and 4 only the
        // field background.
        when (themeIndex) {
            0 -> {
                setTextAppearance(R.style.TA_AvenirHeavy_14_Green)

            }
            1 -> setTextAppearance(R.style.TA_AvenirHeavy_14_Turquoise)
            2 -> {
                setTextAppearance(R.style.TA_AvenirHeavy_14_ShopLight)
                setBackground(R.drawable.bg_et_shop)
            }
            3 -> {
                setBackground(R.drawable.bg_et_settings)
                setTextAppearance(R.style.TA_AvenirHeavy_14_Settings)
            }
            4 -> setBackground(R.drawable.background_curved)
        }
    }

    private fun setTextAppearance(textAppearance: Int) {
        // The Int overload of setTextAppearance exists from API 23; older releases need the
        // Context variant. Only the title is styled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<AppTextView>(R.id.tvTitleAppFormInputLayout).setTextAppearance(textAppearance)
        } else {
            findViewById<AppTextView>(R.id.tvTitleAppFormInputLayout).setTextAppearance(context, textAppearance)
        }
    }

    private fun setBackground(drawableRes: Int) {
        findViewById<AppEditText>(R.id.etAppFormInputLayout).setBackgroundResource(drawableRes)
    }
}
