/*
 * Turns screen requests posted to screensChannel into fragment transactions on the posting
 * activity. start subscribes, debounces the requests and, on the main thread, hands each to
 * onNavigationRequested, which picks a push routine by the screen's type. Each routine builds the
 * screen's fragment, picks its container with getFrame, and checks tags already in the fragment
 * manager to decide whether to pop, remove, replace or add. Login state comes from isUserLoggedIn
 * and isRecentUserLoggedIn, and pushHome resets isRecentUserLoggedIn after one use. clear ends the
 * subscription and completes the channel.
 */
package gacha.common.presentation.navigation.v2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import gacha.common.core.ext.disposeBy
import gacha.common.core.util.App
import gacha.common.presentation.navigation.AddShippingScreen
import gacha.common.presentation.navigation.AuthOptionsScreen
import gacha.common.presentation.navigation.CartScreen
import gacha.common.presentation.navigation.FavoritesScreen
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.HomeScreen
import gacha.common.presentation.navigation.PickGameScreen
import gacha.common.presentation.navigation.PlayGameScreen
import gacha.common.presentation.navigation.ProductDetailsScreen
import gacha.common.presentation.navigation.RegisterScreen
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.ShopScreen

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

object GachaRouter {

    /**
     * Created on first use and shared for the life of the process, since GachaRouter is an object.
     */
    private val disposable by lazy { CompositeDisposable() }

    /**
     * Call once: each call adds another subscriber to the same subject, so every request would
     * then be handled once per subscriber.
     */
    fun start() {
        // Rapid navigation requests are collapsed; only the last one within 20 ms is handled
        screensChannel
            .subscribeOn(Schedulers.io())
            .debounce(20, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The pair carries the screen first and the requesting activity second; the
                // transaction runs against that activity's fragment manager.
                onNavigationRequested(it.first, it.second)
            }
            .disposeBy(disposable)
    }

    /**
     * Completing the subject ends it for good, so a later start() receives no requests.
     */
    fun clear(){
        disposable.clear()
        screensChannel.onComplete()
    }

    /**
     * The first matching branch wins; ReviewOrderScreen gets a plain add, and any type not listed,
     * such as AuthOptionsScreen, falls through to pushOrReplaceFragment.
     */
    internal fun onNavigationRequested(screen: GachaScreen, activity: FragmentActivity) =
        when {
            (screen is HomeScreen)           -> pushHome(screen, activity)
            (screen is ShopScreen)           -> pushShop(screen, activity)
            (screen is RegisterScreen)       -> pushRegister(screen, activity)
            (screen is PlayGameScreen)       -> pushPlayGame(screen, activity)
            (screen is AddShippingScreen)    -> pushAddShipping(screen, activity)
            (screen is CartScreen)           -> pushCart(screen, activity)
            (screen is FavoritesScreen)      -> pushFavorite(screen, activity)
            (screen is ReviewOrderScreen)    -> pushFragment(screen, activity)
            (screen is ProductDetailsScreen) -> pushProductDetails(screen, activity)
            else                             -> pushOrReplaceFragment(screen, activity)
        }

    /**
     * When product details is already present, the top back stack entry is popped first, so
     * reopening swaps the old details for the new ones.
     */
    private fun pushProductDetails(screen: ProductDetailsScreen, activity: FragmentActivity) = with(screen) {
        val fragment = get()
        val tag = tag()
        val transactions = activity.getFragmentTransactions()
        val isFragmentExists = activity.supportFragmentManager.findFragmentByTag(tag) != null
        // Checked before the pop below, so it reflects the stack as it was when the request
        // arrived.
        val isFavoritesExist = isFragmentExist(FavoritesScreen::class.java.simpleName, activity)
        if (isFragmentExists) {
            // Runs synchronously, unlike a queued pop, so the checks and transactions that follow
            // see the popped state.
            activity.supportFragmentManager.popBackStackImmediate()
            if (isFavoritesExist)
                transactions.remove(FavoritesScreen::class.java.simpleName)
        }

        // Reached in both cases, so a new details fragment is always added.
        transactions.add(
            fragment = fragment,
            frameId = fragment.getFrame(),
            fragmentTag = tag,
            addToBackStack = addToBackStack
        )
    }

    private fun pushFragment(screen: GachaScreen, activity: FragmentActivity) = with(screen) {
        val fragment = get()
        val tag = tag()
        activity.getFragmentTransactions().add(
            fragment = fragment,
            frameId = fragment.getFrame(),
            fragmentTag = tag,
            addToBackStack = addToBackStack
        )
    }

    /**
     * An existing game screen is dropped with removeLast before the new one is added, so only one
     * game screen stays stacked.
     */
    private fun pushPlayGame(screen: PlayGameScreen, activity: FragmentActivity) = with(screen) {
        val fragment = get()
        val tag = tag()
        val transactions = activity.getFragmentTransactions()
        if (activity.supportFragmentManager.findFragmentByTag(tag) != null)
            transactions.removeLast()

        transactions.add(
            fragment = fragment,
            frameId = fragment.getFrame(),
            fragmentTag = tag,
            addToBackStack = addToBackStack
        )
    }

    /**
     * Both checks run before any removal: with cart and favorites both present, removeLast runs
     * twice and then favorites is added.
     */
    private fun pushFavorite(screen: FavoritesScreen, activity: FragmentActivity) = with(screen) {
        val fragment = get()
        val tag = tag()
        val transactions = activity.getFragmentTransactions()

        val isFavoriteScreen = isFragmentExist(tag, activity)
        val isCartScreen = isFragmentExist(CartScreen::class.java.simpleName, activity)

        // Matches only if the cart screen's tag equals the CartScreen class's simple name.
        if (isCartScreen)
            transactions.removeLast()

        if (isFavoriteScreen)
            transactions.removeLast()

        transactions.add(
            fragment = fragment,
            frameId = fragment.getFrame(),
            fragmentTag = tag,
            addToBackStack = addToBackStack
        )
    }

    private fun pushCart(screen: CartScreen, activity: FragmentActivity) = with(screen) {
        val fragment = get()
        val tag = tag()
        val transactions = activity.getFragmentTransactions()

        // Favorites is dropped first, then an existing cart is returned to with popTo rather than
        // stacked again.
        if (isFragmentExist(FavoritesScreen::class.java.simpleName, activity))
            transactions.removeLast()

        if (isFragmentExist(tag, activity))
            transactions.popTo(tag)
        else
            transactions.add(
                fragment = fragment,
                frameId = fragment.getFrame(),
                fragmentTag = tag,
                addToBackStack = addToBackStack
            )
    }

    /**
     * Priority is fixed by the when below: game origin, then logged-out state, then an existing
     * shop, then a plain add.
     */
    private fun pushShop(screen: ShopScreen, activity: FragmentActivity): Unit = with(screen) {
        val fragment = get()
        val tag = tag()
        val transactions = activity.getFragmentTransactions()
        // Read before the pop below, so it still counts a shop fragment that the pop may remove.
        val fragmentExists = activity.supportFragmentManager.findFragmentByTag(tag) != null

        // Leaving cart/favorites: drop that screen from the back stack first
        if (openFromCartFav)
            activity.supportFragmentManager.popBackStackImmediate()

        when {
            openedFromGame ->  openShopScreenFromGame(activity, transactions, fragment, tag)

            !isUserLoggedIn -> openShopScreenWhenUserNotLoggedIn(transactions, fragment, tag, activity)

            fragmentExists ->  transactions.popTo(tag)

            else -> transactions.add(
                fragment = fragment,
                frameId = fragment.getFrame(),
                fragmentTag = tag,
                addToBackStack = addToBackStack
            )
        }
    }

    private fun openShopScreenFromGame(
        activity: FragmentActivity,
        transactions: FragmentTransactions,
        fragment: Fragment,
        tag: String
    ) = transactions.apply {
        // Unwinds to the game picker and then pops it too, so the shop is added where the game
        // flow began.
        popTo(PickGameScreen::class.java.simpleName)
        activity.supportFragmentManager.popBackStackImmediate()
        // No addToBackStack is passed, so the add routine's default applies.
        add(fragment = fragment, frameId = fragment.getFrame(), fragmentTag = tag)
    }

    private fun openShopScreenWhenUserNotLoggedIn(
        transactions: FragmentTransactions,
        fragment: Fragment,
        tag: String,
        activity: FragmentActivity
    ) = transactions.apply {
        // With the back stack cleared, the shop replaces the container's content and becomes the
        // root screen.
        clearBackStack()
        activity.updateFrames(fragment)
        replace(fragment = fragment, frameId = fragment.getFrame(), fragmentTag = tag)
    }

    private fun pushAddShipping(screen: AddShippingScreen, activity: FragmentActivity) = with(screen) {
        val fragment = get()
        val tag = tag()
        activity.getFragmentTransactions().add(
            fragment = fragment,
            frameId = fragment.getFrame(),
            fragmentTag = tag,
            addToBackStack = addToBackStack
        )
    }

    /**
     * Four cases: home exists after a fresh login (reset to home), home exists otherwise (popTo
     * home), no home but logged in (reset to home), no home and logged out (plain add).
     */
    private fun pushHome(screen: HomeScreen, activity: FragmentActivity) = with(screen) {
        val fragment = get()
        val tag = screen.tag()
        val transactions = activity.getFragmentTransactions()
        val fragmentExists = activity.supportFragmentManager.findFragmentByTag(tag) != null

        if (fragmentExists) {
            // isRecentUserLoggedIn works as a one-shot flag: the first home request after it is
            // set resets the stack, and later requests only pop back to home.
            if (isRecentUserLoggedIn) {
                transactions.clearBackStack()
                activity.updateFrames(fragment)
                transactions.replace(fragment = fragment, frameId = fragment.getFrame(), fragmentTag = tag)
                // Cleared here so the stack reset happens only once per login.
                isRecentUserLoggedIn = false
            } else {
                activity.updateFrames(fragment)
                transactions.popTo(tag)
            }
        } else if (isUserLoggedIn) {
            transactions.clearBackStack()
            activity.updateFrames(fragment)
            transactions.replace(fragment = fragment, frameId = fragment.getFrame(), fragmentTag = tag)
        } else
            transactions.add(
                fragment = fragment,
                frameId = fragment.getFrame(),
                fragmentTag = tag,
                addToBackStack = addToBackStack
            )
    }

    private fun pushRegister(screen: RegisterScreen, activity: FragmentActivity) = with(screen) {
        val transactions = activity.getFragmentTransactions()
        // Unwinds to the auth options screen first, so register is shown directly above it.
        transactions.popTo(AuthOptionsScreen::class.java.simpleName)
        pushOrReplaceFragment(screen, activity)
    }

    /**
     * Returns to an existing screen with the same tag; otherwise adds the fragment. This is the
     * only routine that passes enter and exit animations.
     */
    private fun pushOrReplaceFragment(screen: GachaScreen, activity: FragmentActivity) = with(screen) {
        val fragment = get()
        val tag = tag()
        val transactions = activity.getFragmentTransactions()

        if (activity.supportFragmentManager.findFragmentByTag(tag) != null)
            transactions.popTo(tag)
        else {
            // Frames are updated only on the add path; returning with popTo leaves them as they
            // are.
            activity.updateFrames(fragment)
            transactions.add(
                fragment = fragment,
                frameId = fragment.getFrame(),
                fragmentTag = tag,
                addToBackStack = addToBackStack,
                enterAnim = enterAnimation,
                exitAnim = exitAnimation
            )
        }
    }

    // Container frame chosen by the bars the fragment's screen shows; -1 if none matches
    private fun Fragment.getFrame() =
        when (this) {
            is FullScreen               -> App.mainFrameFull
            is ScreenWithTopBar         -> App.mainFrameWithTopBar
            is ScreenWithBottomBar      -> App.mainFrameWithBottomBar
            is ScreenWithTopAndBottomBars -> App.mainFrameWithBars
            else                        -> -1
        }

    /**
     * Looks only at the fragments the manager currently lists and matches by exact tag; an empty
     * list gives false.
     */
    private fun isFragmentExist(fragmentTag: String, activity: FragmentActivity) : Boolean {
        val fragments = activity.supportFragmentManager.fragments
        return fragments.firstOrNull { it.tag == fragmentTag } != null
    }
}
