package gacha.common.presentation

import android.content.pm.ServiceInfo
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.di.injectDataModule
import gacha.common.presentation.ui.dialog.pickgame.lockedgame.lockedGameDialogViewModel
import gacha.common.presentation.ui.dialog.pickgame.noEnoughDialogViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the missing Application class will do for these tests: Koin with the data layer and this
 * area's view models (once per sandbox), and Firebase Remote Config for App.
 */
object TestApp {

    fun dataManager(): DataManager {
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(RuntimeEnvironment.getApplication())
                modules(listOf(noEnoughDialogViewModel, lockedGameDialogViewModel))
            }
            injectDataModule()
        }
        return KoinJavaComponent.get(DataManager::class.java)
    }

    /**
     * Registers the Firebase components a merged manifest would list, then starts Firebase.
     */
    fun remoteConfig() {
        val app = RuntimeEnvironment.getApplication()
        val registrars = listOf(
            "com.google.firebase.remoteconfig.RemoteConfigRegistrar",
            "com.google.firebase.abt.component.AbtRegistrar",
            "com.google.firebase.installations.FirebaseInstallationsRegistrar"
        )
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = ComponentDiscoveryService::class.java.name
            metaData = Bundle().apply {
                registrars.forEach { putString("com.google.firebase.components:$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
        val options = FirebaseOptions.Builder()
            .setApplicationId("1:1:android:1").setProjectId("gacha").setApiKey("key").build()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, options)
        App.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    }
}
