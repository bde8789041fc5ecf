package gacha.feature.auth.di

import gacha.feature.auth.login.loginModule
import gacha.feature.auth.options.authOptionsModule
import gacha.feature.auth.password.forgot.forgotPwdModule
import gacha.feature.auth.register.registerModule
import org.koin.core.context.loadKoinModules

// Lazy so the feature's Koin modules are loaded only once, on first injection
private val loadFeature by lazy {
    loadKoinModules(
        listOf(
            loginModule,
            forgotPwdModule,
            registerModule,
            authOptionsModule
        )
    )
}

fun injectFeature() {
    // Reading the property runs the lazy block on first call; later calls reuse its result without
    // reloading.
    loadFeature
}
