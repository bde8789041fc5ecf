/*
 * Gives a screen one integer colour value for its toolbar.
 */
package gacha.common.presentation.ui.toolbar

interface HasToolbar {
    val toolbarColor: Int
}
