/*
 * Builds its view in code: a vertical, centered LinearLayout holding a ProgressBar. The text
 * travels in the arguments bundle under KEY_CONTENT, so it is still there when the fragment is
 * recreated.
 */
package com.dortalin.bulletin.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/**
 * A dialog with a spinner and, when given, a line of text under it.
 */
class LoadingDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps do not close it, so it stays until it is dismissed in
        // code.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing content reads as empty, and an empty string leaves out the TextView.
        val content = requireArguments().getString(KEY_CONTENT).orEmpty()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(ProgressBar(context))
            if (content.isNotEmpty()) addView(TextView(context).apply { text = content })
        }
    }

    companion object {
        const val TAG = "LoadingDialog"
        private const val KEY_CONTENT = "content"

        fun newInstance(content: String) = LoadingDialog().apply {
            arguments = Bundle().apply { putString(KEY_CONTENT, content) }
        }
    }
}
