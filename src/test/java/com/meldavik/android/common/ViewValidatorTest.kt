/*
 * Tests a view validator's error and listener timing, and a validator group that reports whether
 * all its fields are valid. TextValidator is valid when its text is not empty and records whether
 * its error is shown. Field hands a validator, possibly null, to the group.
 */
package com.meldavik.android.common

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.meldavik.android.common.extension.addTextAppearanceSpan
import com.meldavik.android.common.validator.SHViewValidator
import com.meldavik.android.common.validator.SHViewValidatorGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewValidatorTest {

    private class TextValidator : SHViewValidator() {
        var text = ""
        var errorShown = false
        override fun validate() = text.isNotEmpty()
        override fun showError() { errorShown = true }
        override fun clearError() { errorShown = false }
    }

    private class Field(override var viewValidator: SHViewValidator?) : SHViewValidator.Validatable

    @Test
    fun errorShowsOnFocusLossAndHidesOnEdit() {
        val validator = TextValidator()
        val changes = mutableListOf<Boolean>()
        validator.validityChangeListener = object : SHViewValidator.ValidityChangeListener {
            override fun onValidityChange(valid: Boolean) { changes += valid }
        }

        // Losing focus while the text is empty shows the error.
        validator.onFocusChange(false)
        assertEquals(true, validator.errorShown)
        validator.text = "x"
        validator.onDataChange()
        // A second data change with the same validity must not notify again, so the listener holds
        // a single true.
        validator.onDataChange()
        assertEquals(false, validator.errorShown)
        assertEquals(listOf(true), changes)
    }

    @Test
    fun groupIsValidOnlyWhenAllFieldsAre() {
        val first = TextValidator()
        val second = TextValidator()
        val states = mutableListOf<Boolean>()
        val button = View(RuntimeEnvironment.getApplication())
        // A field with no validator keeps the group invalid even after first becomes valid. The
        // group reports false when created and again on that change.
        object : SHViewValidatorGroup<View>(button, listOf(Field(first), Field(second), Field(null))) {
            override fun onGroupValidityChange(targetView: View, valid: Boolean) { states += valid }
        }
        first.setValid(true)
        assertEquals(listOf(false, false), states)

        val noMissing = mutableListOf<Boolean>()
        // Here first is already valid, so the group starts false and turns true once second
        // becomes valid.
        object : SHViewValidatorGroup<View>(button, listOf(Field(first), Field(second))) {
            override fun onGroupValidityChange(targetView: View, valid: Boolean) { noMissing += valid }
        }
        second.setValid(true)
        assertEquals(listOf(false, true), noMissing)
    }

    @Test
    fun spanCoversOnlyTheFirstOccurrence() {
        val text = SpannableString("100 points, 100 more").addTextAppearanceSpan("100", textColor = 7)
        // single() shows the span was added once, over the first 100, from 0 to 3.
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(0, text.getSpanStart(span))
        assertEquals(3, text.getSpanEnd(span))
    }
}
