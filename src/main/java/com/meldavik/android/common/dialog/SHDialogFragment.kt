/*
 * A base dialog fragment whose subclasses supply a theme and a layout resource; it builds a plain
 * themed Dialog and inflates the layout as the content view. It also links itself to
 * SHNetworkCache while started, using one subscription id for the subscribe call in onStart and
 * the unsubscribe call in onStop. That id is fixed in onCreate and kept across recreation through
 * the saved state bundle.
 */
package com.meldavik.android.common.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.meldavik.android.common.network.SHNetworkCache

private const val KEY_SUBSCRIPTION_ID = "keySubscriptionId"

abstract class SHDialogFragment : DialogFragment() {

    protected abstract val dialogTheme: Int

    protected abstract val layoutId: Int

    protected var subscriptionId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the id saved in onSaveInstanceState is read back, so the fragment keeps
        // the id it had before; on a fresh start, with no bundle, the instance hashCode is used.
        subscriptionId = savedInstanceState?.getInt(KEY_SUBSCRIPTION_ID) ?: hashCode()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(activity!!, dialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onStart() {
        super.onStart()
        SHNetworkCache.subscribe(subscriptionId, this)
    }

    override fun onStop() {
        super.onStop()
        SHNetworkCache.unsubscribe(subscriptionId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SUBSCRIPTION_ID, subscriptionId)
    }
}
