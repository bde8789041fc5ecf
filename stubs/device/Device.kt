/*
 * The stand-in device and the app's start command (README, "Start"). Under Robolectric it starts the local server
 * (stubs/server), creates the app from the manifest (GachaApplication, then MainActivity), applies the typed steps of
 * the file that -Ddevice.steps names, one a line, and after the start and each step prints what the screen shows:
 *   tap <id or text>       clicks the topmost shown view with that id name or text (or its nearest clickable parent)
 *   type <id> <text>       sets the text of an EditText (or of the first one inside the view)
 *   enter <id>             presses the keyboard's action key in that field (its imeOptions action)
 *   back                   presses Back: closes the topmost shown dialog, else goes to the activity
 *   wait <ms>              lets that much time pass
 * It is not a test: surefire runs it only when asked for with -Dtest=Device.
 */
package device

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.raltevo.gacha.MainActivity
import gacha.common.presentation.TestApp
import localserver.LocalServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Device {

    @Test
    fun run() {
        LocalServer.start()
        // an hour long: a looping player's completion events double with every loop in the shadow,
        // and nothing in the app waits for a sound to end
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        // the manifest's content providers, which Android creates when the process starts
        TestApp.startProviders()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(1000)
        show("start", roots(activity))
        val steps = System.getProperty("device.steps")?.let { File(it).readLines() } ?: emptyList()
        for (step in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val word = step.substringBefore(' ')
            val rest = step.substringAfter(' ', "")
            val roots = roots(activity)
            when (word) {
                "tap" -> roots.firstNotNullOfOrNull { find(it, rest) }?.let(::clickable)?.let { if (it.isEnabled) it.performClick() else println("! \"$rest\" is disabled") }
                    ?: println("! nothing shown matches \"$rest\"")
                "type" -> roots.firstNotNullOfOrNull { find(it, rest.substringBefore(' ')) }?.let(::field)?.setText(rest.substringAfter(' ', ""))
                    ?: println("! no text field \"${rest.substringBefore(' ')}\"")
                "enter" -> roots.firstNotNullOfOrNull { find(it, rest) }?.let(::field)?.let { it.onEditorAction(it.imeOptions and EditorInfo.IME_MASK_ACTION) }
                    ?: println("! no text field \"$rest\"")
                "back" -> ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.onBackPressed() ?: activity.onBackPressed()
                "wait" -> settle(rest.toLongOrNull() ?: 1000)
                else -> println("! unknown step \"$step\"")
            }
            settle(500)
            show(step, roots(activity))
        }
    }

    /** The dialogs shown, the latest first, then the activity's window. */
    private fun roots(activity: MainActivity): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().mapNotNull { it.window?.decorView } + activity.window.decorView

    /** Lets background work and the main looper run for about [ms] milliseconds. */
    private fun settle(ms: Long) {
        repeat((ms / 50).toInt().coerceAtLeast(1)) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun name(view: View) =
        if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")

    /** The text field itself, or the first one inside a form input. */
    private fun field(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { field(group.getChildAt(it)) } }

    /** The view itself when it takes clicks, else its nearest clickable parent, as a touch on it would reach. */
    private fun clickable(view: View): View = view.takeIf { it.isClickable } ?: (view.parent as? View)?.let(::clickable) ?: view

    /** The topmost shown view with that id name or text: children are searched from the last drawn, as a touch hits. */
    private fun find(view: View, key: String): View? {
        if (!view.isShown) return null
        if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) find(view.getChildAt(i), key)?.let { return it }
        if (name(view) == key || (view is TextView && view.text.toString() == key)) return view
        return null
    }

    private fun show(step: String, roots: List<View>) {
        println("== $step")
        fun walk(view: View, depth: Int) {
            if (!view.isShown) return
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: ""
            val id = name(view)
            if (id.isNotEmpty() || text.isNotEmpty()) println("  ".repeat(depth) + "${view.javaClass.simpleName} $id$text")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
        }
        roots.forEach { walk(it, 0) }
    }
}
