/*
 * Tests the list mappers' null rules and that the Rx form validator checks every field.
 */
package com.dortalin

import com.dortalin.formvalidator.Validatable
import com.dortalin.formvalidator.rxjava.RxFormValidator
import com.dortalin.modelmapper.ListMapper
import com.dortalin.modelmapper.Mapper
import com.dortalin.modelmapper.NullableInputListMapper
import com.dortalin.modelmapper.NullableListMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MapperAndFormTest {

    private val length = object : Mapper<String, Int> {
        override fun map(input: String) = input.length
    }

    @Test
    fun listMappersKeepOrderAndTheirNullRules() {
        // Order is kept. A null input to the nullable-input mapper gives an empty list, while an
        // empty input to the nullable mapper gives null.
        assertEquals(listOf(1, 3), ListMapper(length).map(listOf("a", "abc")))
        assertEquals(emptyList<Int>(), NullableInputListMapper(length).map(null))
        assertNull(NullableListMapper(length).map(emptyList()))
    }

    private class Field(var valid: Boolean) : Validatable {
        var checked = 0
        /**
         * Counts each validity check, so the test can see which fields were asked.
         */
        override fun isValid() = valid.also { checked++ }
    }

    @Test
    fun formIsValidOnlyWhenEveryFieldIsAndEachIsChecked() {
        val first = Field(false)
        val second = Field(true)
        val validator = RxFormValidator(first, second)

        validator.validate().test().assertValue(false)
        // The second field is still checked though the first already failed, so validation does
        // not stop early.
        assertEquals(1, second.checked)

        first.valid = true
        validator.validate().test().assertValue(true)
    }
}
