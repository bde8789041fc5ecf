/*
 * Exposes settings and session data as typed properties, each reading or writing one SPKey entry
 * with a fixed default. Some setters also post the new value to a LiveData. The user setter
 * registers the user with push, reward and crash-reporting SDKs and refreshes the balance
 * LiveData. These setters use setValue, so they must run on the main thread.
 */
package gacha.common.data.pref

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pushwoosh.Pushwoosh
import com.tapjoy.TJAwardCurrencyListener
import com.tapjoy.Tapjoy
import gacha.common.data.model.ListState
import gacha.common.data.model.MetadataResponse
import gacha.common.data.model.User

class SharedPref constructor(pref: SharedPreferences) : AbsSharedPref(pref) {

    /**
     * These start with no value; within this class only userDiamonds, userPoints,
     * unclaimedNotificationBonusesSize, appMusicVolume, sortOptionIndex and
     * userRecentSearchKeywords are set, from setters.
     */
    val userDiamonds: MutableLiveData<Int> = MutableLiveData()
    val userPoints: MutableLiveData<Int> = MutableLiveData()
    val sortOptionIndex: MutableLiveData<Int> = MutableLiveData()
    val unclaimedNotificationBonusesSize: MutableLiveData<Int> = MutableLiveData()
    val gameListChanged: MutableLiveData<Boolean> = MutableLiveData()
    val unreadNotificationsExist: MutableLiveData<Boolean> = MutableLiveData()
    val appMusicVolume: MutableLiveData<Int> = MutableLiveData()
    val userRecentSearchKeywords: MutableLiveData<List<String>> = MutableLiveData()
    val hasUnreadEvents: MutableLiveData<Boolean> = MutableLiveData()
    val hasUnreadAnnouncments: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * An empty string means no session: isAuthenticated checks it, and TokenInterceptor sends it
     * on every request.
     */
    var shopifyToken: String
        get() = getString(SPKey.SHOPIFY_TOKEN, "")
        set(value) = putString(value, SPKey.SHOPIFY_TOKEN)

    /**
     * Nullable, yet the getter gives an empty string when unset; assigning null removes the entry.
     */
    var referrerCustomerId: String?
        get() = getString(SPKey.REFERRER_CUSTOMER_ID, "")
        set(value) = putString(value, SPKey.REFERRER_CUSTOMER_ID)

    var appsFlyerId: String?
        get() = getString(SPKey.APPSFLYER_ID, "")
        set(value) = putString(value, SPKey.APPSFLYER_ID)

    var appsFlyerScreenName: String?
        get() = getString(SPKey.APPSFLYER_SCREEN_NAME, "")
        set(value) = putString(value, SPKey.APPSFLYER_SCREEN_NAME)

    var appsFlyerScreenParameter: String?
        get() = getString(SPKey.APPSFLYER_SCREEN_PARAMETER, "")
        set(value) = putString(value, SPKey.APPSFLYER_SCREEN_PARAMETER)



    var avatarPath: String
        get()  {
            return getString(SPKey.AVATAR_PATH, "")
        }
        set(value) {
            putString(value, SPKey.AVATAR_PATH)
        }

    var cartCount: Int
        get() = getInt(SPKey.CART_COUNT, 0)
        set(value) = putInt(value, SPKey.CART_COUNT)

    /**
     * Stored as Gson JSON; reads null when nothing is saved.
     */
    var metadata: MetadataResponse?
        get() = fromJson(SPKey.METADATA, MetadataResponse::class.java)
        set(value) = putAsJson(value, SPKey.METADATA)


    /**
     * Persisted as the enum constant's name, defaulting to the name of EMPTY when unset.
     */
    var cartState: ListState
        get() = ListState.from(getString(SPKey.CART_STATE, ListState.EMPTY.name))
        set(value) = putString(value.name, SPKey.CART_STATE)

    var user: User?
        get() = fromJson(SPKey.USER, User::class.java)
        set(value) {
            // Written first because the lines below read user back through the getter, which
            // parses the just-applied JSON.
            putAsJson(value, SPKey.USER)
            // Assigning null stores JSON null, which parses back as null, so nothing below runs; a
            // user without an id is skipped too.
            user?.let {
                if (it.id != null) {
                    // Registration completes asynchronously; the push user id is set only if it
                    // succeeds.
                    Pushwoosh.getInstance().registerForPushNotifications { callback ->
                        if (callback.isSuccess) Pushwoosh.getInstance().setUserId(it.id)
                    }
                    // Passes the token balance, or 0 if it is null.
                    Tapjoy.awardCurrency(user?.tokenBalance ?: 0,
                            object : TJAwardCurrencyListener {
                                override fun onAwardCurrencyResponse(currencyName: String, balance: Int) {
                                    Log.i("Tapjoy", "awardCurrency $currencyName: $balance")
                                }

                                override fun onAwardCurrencyResponseFailure(error: String) {
                                    Log.e("Tapjoy", "awardCurrency error: $error")
                                }
                            })
                    // Crashlytics gets the id and name only when the name is non-null.
                    user?.name?.let { name ->
                        FirebaseCrashlytics.getInstance().setUserId(it.id)
                        FirebaseCrashlytics.getInstance().setCustomKey("name", name)
                    }
                    // Each falls back to 0 when absent.
                    userDiamonds.value = user?.tokenBalance ?: 0
                    unclaimedNotificationBonusesSize.value = user?.unclaimedNotificationBonuses?.size ?: 0
                    userPoints.value = user?.pointBalance ?: 0
                }
            }
        }

    var checkoutIndex: Int
        get() = getInt(SPKey.CHECKOUT_PAGE_INDEX, 0)
        set(value) = putInt(value, SPKey.CHECKOUT_PAGE_INDEX)

    var favoriteState: ListState
        get() = ListState.from(getString(SPKey.FAVORITE_STATE, ListState.EMPTY.name))
        set(value) = putString(value.name, SPKey.FAVORITE_STATE)

    val isAuthenticated: Boolean
        get() = shopifyToken.isNotEmpty()

    /**
     * Reads 25 until first set; the setter also posts to appMusicVolume.
     */
    var musicVolume: Int
        get() = getInt(SPKey.MUSIC_VOLUME, 25)
        set(value) {
            putInt(value, SPKey.MUSIC_VOLUME)
            appMusicVolume.value = value
        }

    var searchIconAnimation: Boolean
        get() = getBoolean(SPKey.SEARCH_ICON_ANIMATION, false)
        set(value) = putBoolean(value, SPKey.SEARCH_ICON_ANIMATION)

    var verifyPhone: Boolean
        get() = getBoolean(SPKey.VERIFY_PHONE, false)
        set(value) = putBoolean(value, SPKey.VERIFY_PHONE)

    /**
     * Depends on saved metadata, not its own key: true when metadata or its flag is missing.
     */
    val hideOutOfStock: Boolean
        get() = metadata?.hideOutOfStock ?: true

    var showOfflineDialog: Boolean
        get() = getBoolean(SPKey.show_offline_dialog, true)
        set(value) = putBoolean(value, SPKey.show_offline_dialog)

    var isNotificationEnabled: Boolean
        get() = getBoolean(SPKey.IS_NOTIFICATION_ENABLED, true)
        set(value) = putBoolean(value, SPKey.IS_NOTIFICATION_ENABLED)

    var checkoutId: String
        get() = getString(SPKey.CHECKOUT_ID, "")
        set(value) = putString(value, SPKey.CHECKOUT_ID)

    var currentVideoIndex: Int
        get() = getInt(SPKey.LAST_VIDEO_INDEX, 0)
        set(value) = putInt(value, SPKey.LAST_VIDEO_INDEX)

    /**
     * Zero until a time is first stored.
     */
    var lastVideoTime: Long
        get() = getLong(SPKey.LAST_VIDEO_AD_DATA_KEY, 0)
        set(value) = putLong(value, SPKey.LAST_VIDEO_AD_DATA_KEY)

    /**
     * Returns -1 when no sort option has been saved; the setter also posts to sortOptionIndex.
     */
    var savedSortIndex: Int
        get() = getInt(SPKey.KEY_SORT_OPTION, -1)
        set(value) {
            putInt(value, SPKey.KEY_SORT_OPTION)
            sortOptionIndex.value = value
        }

    /**
     * A missing entry reads as an empty list.
     */
    var recentSearchKeywords: List<String>
        get() = fromJsonToList(SPKey.RECENT_USER_SEARCH, String::class.java) ?: listOf()
        set(value) {
            // Stored through a set, dropping repeats but keeping first-seen order, e.g. [a, b, a]
            // is saved as [a, b]; the LiveData receives the list exactly as passed.
            putListAsJson(value.toMutableSet(), SPKey.RECENT_USER_SEARCH)
            userRecentSearchKeywords.value = value
        }

    var lastSeenArticlesIds: List<String>
        get() = fromJsonToList(SPKey.LAST_USER_ARTICLES_ID, String::class.java) ?: listOf()
        set(value) {
            // Deduplicated the same way, with no LiveData notified.
            putListAsJson(value.toMutableSet(), SPKey.LAST_USER_ARTICLES_ID)
        }

}
