/*
 * Callback for objects that are told when network connectivity changes, with no details passed.
 */
package gacha.common.presentation.feature.offline

interface NetworkStateReceiverListener {
    fun networkConnectivityChanged();
}
