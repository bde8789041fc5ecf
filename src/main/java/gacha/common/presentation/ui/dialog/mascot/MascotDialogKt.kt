/*
 * Entry point: makes a new builder, applies the caller's block to it, and shows the dialog.
 */
@file:JvmName("MascotDialogKt")

package gacha.common.presentation.ui.dialog.mascot

import androidx.fragment.app.FragmentManager

fun showMascotDialog(fragmentManager: FragmentManager, builder: MascotDialogBuilder.() -> Unit) {
    MascotDialogBuilder().apply(builder).show(fragmentManager)
}
