package com.dortalin.coroutinerequester

/**
 * How a request runs: [isForceRefresh] asks for fresh data instead of what is already held.
 */
class RequestOptions(val isForceRefresh: Boolean = false)
