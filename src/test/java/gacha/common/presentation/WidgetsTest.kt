/*
 * Checks two view helpers. The ChipGroup add extension creates chips and checks the first chip of
 * each new batch unless selectFirst is false. The makeSpannable extension removes the braces
 * around each match of the pattern and colours the text that was inside them.
 */
package gacha.common.presentation

import android.graphics.Color
import android.text.style.ForegroundColorSpan
import androidx.fragment.app.FragmentActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import gacha.common.presentation.ui.chip.add
import gacha.common.presentation.util.makeSpannable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun addedChipsHaveTheFirstNewOneChecked() {
        val group = ChipGroup(activity)
        group.add(listOf("S", "M"))
        assertEquals(listOf("S"), group.checkedChipIds.map { group.findViewById<Chip>(it).text })

        val more = ChipGroup(activity)
        // With selectFirst false, this first batch stays unchecked, so "M", the first chip of the
        // next batch, is the only checked chip.
        more.add(listOf("S"), selectFirst = false)
        more.add(listOf("M", "L"))
        assertEquals(listOf("M"), more.checkedChipIds.map { more.findViewById<Chip>(it).text })
    }

    @Test
    fun spannableTokensKeepDollarSignsAndBackslashes() {
        // The token text holds $ and \, which a regex replacement string would read as group
        // references and escapes. The result must still show them literally, and each span must
        // cover exactly one token.
        val text = "Pay {\$5} or {a\\b} now".makeSpannable("\\{.*?\\}", Color.RED)
        assertEquals("Pay \$5 or a\\b now", text.toString())
        val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        assertEquals(listOf("\$5", "a\\b"), spans.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
    }
}
