/*
 * Maps each navigation destination, a GachaScreen value, to the Fragment or dialog that shows it.
 * screenFactory tests the screen's runtime type in a single when expression. Simple cases are
 * built inline; others go to a construct* helper that reads the screen's fields and passes them on
 * as arguments. Most targets are created through a newInstance factory, and a few through a direct
 * constructor call. The file keeps no state of its own, and a screen type with no branch ends in a
 * RuntimeException.
 */
package com.raltevo.gacha.core.screensFactory

import androidx.fragment.app.Fragment

import com.raltevo.gacha.feature.addeditpaymentmethod.AddEditPaymentMethodFragment
import com.raltevo.gacha.feature.address.AddShippingFragment
import com.raltevo.gacha.feature.address.ShippingAddressFragment
import com.raltevo.gacha.feature.consecutivelogin.LoginBonusDialog
import com.raltevo.gacha.feature.pickgame.GameDetailsFragment
import com.raltevo.gacha.feature.pickgame.PickGameFragment
import com.raltevo.gacha.feature.playgame.GameUnlockedDialog
import com.raltevo.gacha.feature.playgame.PlayGameFragment
import com.raltevo.gacha.feature.revieworder.ReviewOrderFragment
import com.raltevo.gacha.settings.SettingsFragment
import com.raltevo.gacha.settings.account.AccountFragment
import com.raltevo.gacha.settings.account.WebFragment
import com.raltevo.gacha.settings.account.customerservice.CustomerServiceFragment
import com.raltevo.gacha.settings.invite_friend.InviteFriendFragment
import com.raltevo.gacha.settings.orders.MyOrdersFragment
import com.raltevo.gacha.settings.profile.ProfileFragment

import gacha.common.presentation.navigation.AccountScreen
import gacha.common.presentation.navigation.AddEditPaymentMethodScreen
import gacha.common.presentation.navigation.AddPhoneNumberScreen
import gacha.common.presentation.navigation.AddShippingScreen
import gacha.common.presentation.navigation.AuthOptionsScreen
import gacha.common.presentation.navigation.CartErrorScreen
import gacha.common.presentation.navigation.CartScreen
import gacha.common.presentation.navigation.CustomerServiceScreen
import gacha.common.presentation.navigation.FavoritesScreen
import gacha.common.presentation.navigation.ForgotPasswordScreen
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.GameDetailsScreen
import gacha.common.presentation.navigation.GameUnlockedScreen
import gacha.common.presentation.navigation.HomeScreen
import gacha.common.presentation.navigation.InviteFriendScreen
import gacha.common.presentation.navigation.LoginBonusScreen
import gacha.common.presentation.navigation.LoginScreen
import gacha.common.presentation.navigation.MyOrdersScreen
import gacha.common.presentation.navigation.PickGameScreen
import gacha.common.presentation.navigation.PlayGameScreen
import gacha.common.presentation.navigation.ProductDetailsScreen
import gacha.common.presentation.navigation.ProfileScreen
import gacha.common.presentation.navigation.RegisterScreen
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.SearchResultScreen
import gacha.common.presentation.navigation.SearchScreen
import gacha.common.presentation.navigation.SettingsScreen
import gacha.common.presentation.navigation.ShippingAddressScreen
import gacha.common.presentation.navigation.ShopScreen
import gacha.common.presentation.navigation.VerifyPhoneNumberScreen
import gacha.common.presentation.navigation.WebScreen
import gacha.feature.adduserphone.AddPhoneNumberFragment
import gacha.feature.auth.login.LoginFrag
import gacha.feature.auth.options.AuthOptionsFrag
import gacha.feature.auth.password.forgot.ForgotPwdFrag
import gacha.feature.auth.register.RegisterFrag
import gacha.feature.cart.CartErrorDialog
import gacha.feature.cart.CartFrag
import gacha.feature.favorite.FavoritesFrag
import gacha.feature.home.HomeViewPagerFragment
import gacha.feature.productdetail.ProductDetailFrag
import gacha.feature.shop.ShopFrag
import gacha.feature.shop.search.SearchFragment
import gacha.feature.shop.search.executedsearch.SearchResultFragment
import gacha.feature.verfiyuserphone.VerifyPhoneNumberFragment

/**
 * screen to its respective fragment to do the navigation
 */
fun screenFactory(screen: GachaScreen): Fragment {
    // Branches are tested from top to bottom and the first matching `is` check wins. Screens that
    // carry data pass their fields on, while screens without data map straight to a fragment.
    return when (screen) {
        is ProductDetailsScreen -> {
            // The product id and three origin flags (checkout, favorites, search) are passed by
            // position, so their order must match the parameter order of newInstance.
            ProductDetailFrag.newInstance(screen.productId, screen.isFromCheckout, screen.isFromFavorites, screen.isFromSearch)
        }
        is HomeScreen -> {
            HomeViewPagerFragment.newInstance()
        }
        is ShopScreen -> {
            // A named argument passes the deep-linking collection id; the cart and orders branches
            // below use the same style.
            ShopFrag.newInstance(deepLinkingCollectionId = screen.deepLinkingCollectionId)
        }
        is SettingsScreen -> {
            SettingsFragment.newInstance()
        }
        is AuthOptionsScreen -> {
            AuthOptionsFrag.newInstance()
        }
        is FavoritesScreen -> {
            FavoritesFrag.newInstance()
        }
        is CartScreen -> {
            CartFrag.newInstance(checkoutDeepLinking = screen.checkoutDeepLinking)
        }
        is MyOrdersScreen -> {
            MyOrdersFragment.newInstance(deepLinkingOrderId = screen.deepLinkingOrderId)
        }
        is AddShippingScreen -> {
            // Screens with several fields, or that need a cast, are built by the helpers further
            // down.
            constructAddShippingFragment(screen)
        }
        is ReviewOrderScreen -> {
            constructReviewOrderScreen(screen)
        }
        is AddPhoneNumberScreen -> {
            constructAddPhoneNumberScreen(screen)
        }
        is VerifyPhoneNumberScreen -> {
            constructVerifyPhoneNumberScreen(screen)
        }
        is AddEditPaymentMethodScreen -> {
            constructAddEditPaymentMethodScreen(screen)
        }
        is ForgotPasswordScreen -> {
            ForgotPwdFrag.newInstance()
        }
        is RegisterScreen -> {
            RegisterFrag.newInstance()
        }
        is LoginScreen -> {
            LoginFrag.newInstance()
        }
        is ShippingAddressScreen -> {
            // Forwards whether the screen was opened from settings, plus the payment info and
            // Google Pay token it carries.
            ShippingAddressFragment.newInstance(screen.fromSettings, screen.paymentInfo, screen.googlePayToken)
        }
        is CartErrorScreen -> {
            constructCartErrorDialog(screen)
        }
        is GameDetailsScreen -> {
            constructGameDetailsScreen(screen)
        }
        is PlayGameScreen -> {
            constructPlayGameScreen(screen)
        }
        is GameUnlockedScreen -> {
            // The screen's onPlayAgain callback goes straight into the dialog's constructor
            // instead of through a newInstance factory.
            GameUnlockedDialog(screen.onPlayAgain)
        }
        is PickGameScreen -> {
            PickGameFragment.newInstance(screen.deepLinkingGameId)
        }
        is ProfileScreen -> {
            ProfileFragment.newInstance()
        }
        is AccountScreen -> {
            // These targets take no arguments and are built by calling their constructors
            // directly.
            AccountFragment()
        }
        is CustomerServiceScreen -> {
            CustomerServiceFragment()
        }
        is WebScreen -> {
            WebFragment.newInstance(screen.url)
        }
        is LoginBonusScreen -> {
            LoginBonusDialog()
        }
        is InviteFriendScreen -> {
            InviteFriendFragment()
        }
        is SearchScreen -> {
            SearchFragment()
        }
        is SearchResultScreen -> {
            // The query, category id and sort from the screen are passed in that order.
            SearchResultFragment.newInstance(screen.query, screen.categoryId, screen.sort)
        }
        else -> {
            // Any GachaScreen subtype with no branch above lands here and fails at runtime, with
            // the screen's toString in the message, so each new screen type needs its own branch.
            throw RuntimeException("Please add implementation to $screen")
        }
    }
}



/**
 * Reads the game, the game response and the openedFromUnlocked flag from the screen, then passes
 * them in that order to PlayGameFragment.newInstance.
 */
private fun constructPlayGameScreen(screen: PlayGameScreen): PlayGameFragment {
    val game = screen.game
    val result = screen.gameResponse
    val openedFromUnlocked = screen.openedFromUnlocked
    return PlayGameFragment.newInstance(game, result, openedFromUnlocked)
}

private fun constructGameDetailsScreen(screen: GameDetailsScreen): GameDetailsFragment {
    val game = screen.game
    // The `as` cast throws ClassCastException unless the screen's clickListeners object is a
    // GameDetailsFragment.ClickListeners, so whoever builds the screen must supply that type.
    val clickListeners = screen.clickListeners as GameDetailsFragment.ClickListeners
    return GameDetailsFragment.newInstance(game, clickListeners)
}

/**
 * The error type, points and cart total are handed to the dialog's constructor in that order.
 */
private fun constructCartErrorDialog(screen: CartErrorScreen): CartErrorDialog {
    return CartErrorDialog(
        screen.type,
        screen.points,
        screen.cartTotal
    )
}

/**
 * This builder is public, like the review-order and phone builders below, so code outside this
 * file can call it; its declared return type is the base Fragment.
 */
fun constructAddEditPaymentMethodScreen(screen: AddEditPaymentMethodScreen): Fragment {
    // Only the address stored on the screen is forwarded to the payment-method fragment.
    val savedAddress = screen.address
    return AddEditPaymentMethodFragment.newInstance(savedAddress)
}

fun constructReviewOrderScreen(screen: ReviewOrderScreen): ReviewOrderFragment {
    val shippingAddress = screen.shippingAddress
    val paymentInfo = screen.paymentInfo
    val billingAddress = screen.billingAddress
    val fragmentType = screen.fragmentType
    val order = screen.order
    val vaultId = screen.vaultId

    // Arguments are positional and their order differs from the locals above: the billing address
    // comes before the payment info, and the Google Pay token is read straight from the screen.
    // Any reordering must follow the parameter list of newInstance.
    return ReviewOrderFragment.newInstance(
        shippingAddress,
        billingAddress,
        paymentInfo,
        screen.googlePayToken,
        vaultId,
        order,
        fragmentType
    )
}

fun constructAddPhoneNumberScreen(screen: AddPhoneNumberScreen): AddPhoneNumberFragment {
    return AddPhoneNumberFragment.newInstance()
}

fun constructVerifyPhoneNumberScreen(screen: VerifyPhoneNumberScreen): VerifyPhoneNumberFragment {
    // The phone number on the screen is the only value the verification fragment receives.
    val phoneNumber = screen.phoneNumber

    return VerifyPhoneNumberFragment.newInstance(phoneNumber)
}

private fun constructAddShippingFragment(screen: AddShippingScreen): AddShippingFragment {
    // The address type, selected address, payment info, vault token and Google Pay token are
    // passed by position, in this order.
    return AddShippingFragment.newInstance(
        screen.type,
        screen.selectedAddress,
        screen.paymentInfo,
        screen.vaultToken,
        screen.googlePayToken
    )
}
