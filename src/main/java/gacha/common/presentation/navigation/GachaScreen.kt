package gacha.common.presentation.navigation

import androidx.fragment.app.Fragment

/**
 * Subclasses override these properties, so the values they declare win over the base constructor
 * defaults.
 */
sealed class GachaScreen(
    open val addToBackStack: Boolean = true,
    open val enterAnimation: Int? = null,
    open val exitAnimation: Int? = null
) {

    companion object {
        /**
         * Maps a screen definition to the fragment that shows it.
         * It has to be injected before any screen is resolved; the default throws.
         */
        var screensFactory: (GachaScreen) -> Fragment =
            { throw RuntimeException("Please Inject screensFactory method, by calling GachaScreen.screensFactory = [Actual implementation]") }
    }

    /**
     * Resolves through whatever screensFactory holds now, so this throws until one is injected.
     */
    fun get(): Fragment {
        return screensFactory(this)
    }

    /**
     * Same for every instance of a subclass, so it names the screen type, not its arguments.
     */
    fun tag(): String {
        return this::class.java.simpleName
    }
}
