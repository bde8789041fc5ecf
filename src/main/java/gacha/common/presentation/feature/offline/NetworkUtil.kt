/*
 * Reports whether the device has an active network over a known transport, without testing whether
 * the internet is actually reachable. A null context or a missing connectivity service gives
 * false. On API 23 and above it checks the active network's capabilities for Ethernet, Wi-Fi or
 * cellular. Below that it checks the legacy network type for Wi-Fi or mobile.
 */
package gacha.common.presentation.feature.offline

import android.content.Context
import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtil {
    fun isInternetAvailable(context: Context?): Boolean {
        val connectivityMgr = context?.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For 23 api or above
            connectivityMgr?.let {
                // No active network or no capabilities returns false from the whole function.
                val actNw =
                    connectivityMgr.getNetworkCapabilities(connectivityMgr.activeNetwork) ?: return false
                return when {
                    // for other device how are able to connect with Ethernet
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    // for check internet over Wi-Fi
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    // for check internet over Cellular Network
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

                    else -> false
                }
            }?: false
        } else {
            // Below 23 api
            connectivityMgr?.let {
                connectivityMgr.activeNetworkInfo?.run {
                    // On older APIs only Wi-Fi and mobile count, and Ethernet gives false.
                    return when (type) {
                        ConnectivityManager.TYPE_WIFI -> true
                        ConnectivityManager.TYPE_MOBILE -> true
                        else -> false
                    }
                } ?: false
            } ?: false
        }
    }
}
