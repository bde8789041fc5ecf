/*
 * Listens for AppsFlyer SDK callbacks, stores the install's AppsFlyer ID and deep-link target in
 * preferences, and reports invite referrals to the backend. Referrals are found two ways: directly
 * in onConversionDataSuccess, and through an Rx stream built in init that zips conversion and
 * app-open maps. Both paths end in updateReferral, which launches the request without waiting for
 * it.
 */
package com.raltevo.gacha.core.appsflyer

import android.app.Application
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLibCore
import gacha.common.core.ext.disposeBy
import gacha.common.data.DataManager
import gacha.common.data.model.ReferralRequest
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppsFlyerListener(
    private val application: Application,
    private val dataManager: DataManager,
    private val appsFlyerIdRetriever: (Application) -> String = { AppsFlyerLibCore.getInstance().getAppsFlyerUID(application) },
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    subscribeOnScheduler: Scheduler = Schedulers.io(),
    observeOnScheduler: Scheduler = Schedulers.io()
) : AppsFlyerConversionListener {

    private val classTag: String = javaClass.simpleName

    private val conversionData by lazy {
        BehaviorSubject.create<Map<String, Any>>()
    }

    private val appOpenAttributionData by lazy {
        BehaviorSubject.create<Map<String, String>>()
    }

    private val disposable by lazy {
        CompositeDisposable()
    }

    init {
        // zip pairs the nth conversion map with the nth app-open map, so nothing passes until both
        // subjects have emitted, and extra items on one side wait for a partner.
        conversionData
            .zipWith(appOpenAttributionData, dataZipper())
            .filter { it[isFirstLaunchKey] as? Boolean ?: false }
            .filter { it[campaignKey] == inviteCampaignKey }
            .map { it[referrerCustomerKey] as? String ?: "" }
            .map { referrer ->
                referrer to appsFlyerIdRetriever(application)
            }
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
            .subscribe { (referrerCustomerId, appsFlyerId) ->
                updateReferral(referrerCustomerId, appsFlyerId)
                dataManager.pref.appsFlyerId = appsFlyerId
            }
            .disposeBy(disposable)
    }

    // Merges conversion data with app-open attribution data into one map
    private fun dataZipper() =
        BiFunction { conversionData: Map<String, Any>, appOpenAttributionData: Map<String, String> ->
            mutableMapOf<String, Any>().also {
                // App-open entries are put second, so they win when both maps share a key.
                it.putAll(conversionData)
                it.putAll(appOpenAttributionData)
            }
        }

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        data?.let {
            val isFirstLaunch = it[isFirstLaunchKey] as? Boolean ?: false
            val campaign = it[campaignKey] as? String ?: ""
            val referrerCustomerId = it["af_referrer_customer_id"] as? String ?: ""
            // Overwrites the stored ID on every successful conversion callback, even when no
            // referral is sent.
            dataManager.pref.appsFlyerId = appsFlyerIdRetriever(application)
            dataManager.pref.appsFlyerId?.also { appsFlyerId ->
                if (isFirstLaunch && campaign == inviteCampaignKey && referrerCustomerId.isNotEmpty()) {
                    updateReferral(referrerCustomerId, appsFlyerId)
                }
            }
        }
    }

    private fun updateReferral(referrerCustomerId: String, appsFlyerId: String) {
        // Runs on GlobalScope, so the request is tied to no lifecycle and the caller never learns
        // its outcome.
        GlobalScope.launch(dispatcher) {
            try {
                dataManager.authRepo.referral(
                    ReferralRequest(
                        referrerCustomerId,
                        appsFlyerId
                    )
                )
            } catch (e: Exception) {
                // Failures are only printed; there is no retry, and the stream path's preference
                // write still happens.
                e.printStackTrace()
            }
        }
    }

    override fun onConversionDataFail(error: String?) {
        Log.e(classTag, "error onAttributionFailure :  $error")
    }

    override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
        data?.also {
            // The target is saved only when link_type is present; a missing link_id is stored as
            // null.
            it["link_type"]?.also { linkType ->
                handlePush(linkType, it["link_id"])
            }
        }
        // The map is forwarded to the stream whether or not it carried a link type.
        data?.let {
            appOpenAttributionData.onNext(it)
        }
    }

    private fun handlePush(screenName: String, screenParameter: String?) {
        dataManager.pref.appsFlyerScreenName = screenName
        dataManager.pref.appsFlyerScreenParameter = screenParameter
    }

    override fun onAttributionFailure(error: String?) {
        Log.e(classTag, "error onAttributionFailure :  $error")
    }
}
