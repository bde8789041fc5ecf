package com.meldavik.android.common.network

/**
 * Holds the subscriber of each subscription id while it is started, so that what a request
 * started under an id delivers reaches the subscriber that holds that id now.
 */
object SHNetworkCache {

    private val subscribers = mutableMapOf<Int, Any>()

    fun subscribe(subscriptionId: Int, subscriber: Any) {
        subscribers[subscriptionId] = subscriber
    }

    fun unsubscribe(subscriptionId: Int) {
        subscribers.remove(subscriptionId)
    }
}
