/*
 * Opens each picker bottom sheet through create and checks the value its onDone callback reports:
 * a NumberPickerSheet value held within its range, a TextPickerSheet cancel reported as -1, and
 * the colour a ColorPickerSheet has centred. Each click is followed by idling the main looper so
 * the callback and the dismissal have run. The last test recreates the activity and expects none
 * of the three sheets, each built with a callback, to come back.
 */
package gacha.common.presentation

import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import androidx.fragment.app.FragmentActivity
import gacha.common.presentation.ui.picker.color.ColorPickerSheet
import gacha.common.presentation.ui.picker.number.NumberPickerSheet
import gacha.common.presentation.ui.picker.text.TextPickerSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickersTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val fm = activity.supportFragmentManager

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun numberPickerGivesTheChosenQuantityWithinItsRange() {
        var done: Int? = null
        val sheet = NumberPickerSheet.create(value = 2, minValue = 1, max = 5) { onDone = { done = it } }
        sheet.show(fm)
        idle()
        val picker = sheet.requireView().findViewById<NumberPicker>(R.id.picker)
        assertEquals(2, picker.value)
        // 9 lies outside 1..5, and Done is expected to report 5, the max, rather than 9.
        picker.value = 9

        sheet.requireView().findViewById<View>(R.id.btnDone).performClick()
        idle()
        assertEquals(5, done)
        assertFalse(sheet.isAdded)
    }

    @Test
    fun textPickerReportsCancelAsMinusOne() {
        var done: Int? = null
        val sheet = TextPickerSheet.create(listOf("CA", "NY", "TX"), maxValue = 2, minValue = 0, selectedValue = 1) {
            onDone = { done = it }
        }
        sheet.show(fm)
        idle()
        // displayedValues holds the given labels, and index 1 is the selected one.
        assertEquals("NY", sheet.requireView().findViewById<NumberPicker>(R.id.picker).displayedValues[1])

        sheet.requireView().findViewById<View>(R.id.btnCancel).performClick()
        idle()
        // Cancel still calls onDone, with -1, so a caller must read -1 as no choice.
        assertEquals(-1, done)
    }

    @Test
    fun colorPickerGivesTheCentredColourOfTheSortedList() {
        var done: String? = null
        val sheet = ColorPickerSheet.create(listOf("Red", "Blue")) { onDone = { done = it } }
        sheet.show(fm)
        idle()
        // colorList is expected in this order, not in the order the names were given; with no
        // scrolling, Done reports Blue.
        assertEquals(listOf("#1E88E5", "#E53935"), sheet.colorList.map { it.hex })

        sheet.requireView().findViewById<View>(R.id.btnDone).performClick()
        idle()
        assertEquals("Blue", done)
        assertFalse(sheet.isAdded)
    }

    @Test
    fun pickersTheSystemRecreatesCloseWithoutTheirCallbacks() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fm = controller.get().supportFragmentManager
        NumberPickerSheet.create(value = 2, minValue = 1, max = 5) { onDone = {} }.show(fm, "number")
        TextPickerSheet.create(listOf("CA", "NY"), maxValue = 1, minValue = 0, selectedValue = 1) { onDone = {} }.show(fm, "text")
        ColorPickerSheet.create(listOf("Red", "Blue")) { onDone = {} }.show(fm, "color")
        idle()

        controller.recreate()
        idle()
        // All three sheets are expected to be gone after recreation.
        assertEquals(emptyList<Any>(), controller.get().supportFragmentManager.fragments)
        controller.pause().stop().destroy()
    }
}
