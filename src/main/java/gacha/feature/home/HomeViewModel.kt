/*
 * Keeps the home screen's notification and account state fresh. On creation it fetches and
 * activates Firebase Remote Config and stores the "feature_notifications" flag. When the flag is
 * true, it checks once for unread events and starts a timer that refreshes notifications and the
 * user. Each fetch runs inside the base class's request block and writes its result into shared
 * preference values, such as the unread flags and the user. onCleared cancels the timer.
 */
package gacha.feature.home

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.model.Notification
import gacha.common.data.model.UserDtoMapper
import gacha.common.presentation.navigation.v2.isUserLoggedIn
import gacha.common.presentation.ui.vm.BaseViewModel
import java.util.Timer
import java.util.TimerTask

class HomeViewModel(
    dataManager: DataManager,
) : BaseViewModel(dataManager) {

    /**
     * Taken from dm.pref when the view model is built; fetchUser does not assign it.
     */
    var userDiamonds = dm.pref.userDiamonds
    /**
     * Stays unset until the Remote Config fetch completes, successfully or not.
     */
    val isFeatureNotification = MutableLiveData<Boolean>()
    /**
     * Replaced on each fetchNotifications; becomes null when the response or its data is null.
     */
    var notificationsList: List<Notification>? = emptyList()
    // The refresh timer, cancelled when this view model is cleared
    private var timer: Timer? = null

    init {
        // The listener runs on both success and failure, so the flag comes from the currently
        // active values or their default.
        App.firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(object: OnCompleteListener<Boolean> {
            override fun onComplete(task: Task<Boolean>) {
                isFeatureNotification.value = App.firebaseRemoteConfig.getBoolean("feature_notifications")
                if(isFeatureNotification.value == true) {
                    checkIsUnreadEvents()
                    // Refresh notifications and user data every minute while logged in, until
                    // this view model is cleared
                    Timer().also { timer = it }.schedule(object: TimerTask(){
                        override fun run(){
                            if (isUserLoggedIn) {
                                fetchNotifications()
                                fetchUser()
                            }
                        }
                    }, 0, 60000)
                }
            }
        })
    }

    fun checkIsUnreadEvents(){
        request{
            try {
                if (isUserLoggedIn) {
                    val eventsList = dm.eventsNewsRepo.getEvents()
                    // Unread means some id is missing from lastSeenArticlesIds; ids 5 and 7 with
                    // seen {5} gives true, and an empty list gives false.
                    pref.hasUnreadEvents.value = eventsList.any { !pref.lastSeenArticlesIds.contains(it.node.id.toString()) }
                    val announcments = dm.eventsNewsRepo.getAnnouncements()
                    pref.hasUnreadAnnouncments.value = announcments.any { !pref.lastSeenArticlesIds.contains(it.node.id.toString()) }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    fun fetchNotifications() {
        request{
            try {
                if (isUserLoggedIn) {
                    notificationsList = dm.notificationsRepo.notificationsApi()?.data?.toMutableList()

                    Log.d("NotificationManager", notificationsList?.size?.toString())

                    notificationsList?.let { list ->
                        dm.pref.unreadNotificationsExist.value = list.any {
                            it.isRead == false
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    fun fetchUser(){
        request{
            val customerDTO = dm.customerRepo.customer()
            val user = UserDtoMapper().map(customerDTO, pref.user)
            pref.user = user
        }
    }

    override fun onCleared() {
        timer?.cancel()
        super.onCleared()
    }

    fun readAllNotifications() {
        request{
            try {
                dm.notificationsRepo.readAllNotificationsApi()
                // The flag is cleared and the event logged only if the server call returns without
                // throwing.
                dm.pref.unreadNotificationsExist.value =  false
                logEvent("HOME_NOTIFICATIONS_TAPPED")
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

}
