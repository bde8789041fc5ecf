/*
 * Keeps an inflated toolbar in sync with fragment navigation and with shared preference changes.
 * It updates colors, favorite and cart icons, cart count, balances, and a checkout or verify bar.
 * setup must run first: it stores the FragmentManager and registers the callbacks and listeners
 * that do the updating. setupColor stores the icon tint in iconTintColor, and later icon and
 * cart-count refreshes read it. Icon looks come from ListState values in SharedPref, which
 * toggleIconSelection maps to an IconState and then to drawables on the Icon subclasses.
 */
package com.raltevo.gacha.core.ui

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.raltevo.gacha.R
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import com.meldavik.android.common.util.SHResources
import gacha.common.data.model.ListState
import gacha.common.data.pref.SPKey
import gacha.common.data.pref.SharedPref
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.common.presentation.util.current
import gacha.feature.cart.CartFrag
import gacha.feature.favorite.FavoritesFrag
import org.koin.java.KoinJavaComponent
import java.text.DecimalFormat

class ToolbarLayout @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned only in setup, and read by the fragment and preference listeners that setup
     * registers.
     */
    private lateinit var fragmentManager: FragmentManager
    /**
     * Each Icon holds fixed drawables and the id of the ImageView it draws into.
     */
    private var favoriteIcon: Icon = Icon.Favorite()
    private var cartIcon: Icon = Icon.Cart()
    /**
     * Resolved from Koin on first access rather than when the view is constructed.
     */
    private val pref by lazy {
        KoinJavaComponent.get(SharedPref::class.java)
    }

    /**
     * Starts as the home color, and setupColor replaces it for the three theme colors it knows.
     * Icons and cart count only pick up a new tint on their next refresh.
     */
    @ColorRes
    private var iconTintColor: Int = R.color.home_theme_color

    /**
     * Inflating into this FrameLayout makes the toolbar's children reachable through this view's
     * findViewById calls.
     */
    init {
        inflate(context, R.layout.layout_toolbar, this)
    }

    /**
     * Color callbacks are registered before icon callbacks. So, with callbacks dispatched in
     * registration order, a resumed fragment's tint is already stored when its icons are redrawn.
     */
    fun setup(fragmentManager: FragmentManager, window: Window) {
        this.fragmentManager = fragmentManager
        updateBackgroundColorOnNavigationChanged(window)
        updateIconsOnNavigationChanged()
        observeIconStateFromPrefs()
    }

    private fun updateBackgroundColorOnNavigationChanged(window: Window) {
        // The true flag makes the callback recursive, so child fragments that implement HasToolbar
        // also retheme the toolbar on resume.
        fragmentManager.registerFragmentLifecycleCallbacks(object :
          FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                super.onFragmentResumed(fm, f)
                (f as? HasToolbar)?.let {
                    setupColor(it.toolbarColor, window)
                }
            }
        }, true)
        fragmentManager.addOnBackStackChangedListener(object :
          FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // Find the newest fragment that has a toolbar color assigned.
                (fragmentManager.fragments.findLast { it is HasToolbar } as? HasToolbar)?.run {
                    setupColor(toolbarColor, window)
                }
            }
        })
    }

    fun setupColor(
      @ColorRes toolbarColor: Int,
      window: Window
    ) {
        // Only play, shop and settings colors change the tint, score backgrounds and search icon
        // visibility. Any other color leaves them as they were. For example, shop_theme_color sets
        // the tint to new_theme_shop_light and shows ivSearch.
        when (toolbarColor) {
            R.color.play_theme_color -> {
                setTints(R.color.new_theme_home_light)
                findViewById<AppTextView>(R.id.tvDiamonds).setBackgroundResource(R.drawable.bg_score_play)
                findViewById<AppTextView>(R.id.tvPoints).setBackgroundResource(R.drawable.bg_score_play)
                findViewById<AppImageView>(R.id.ivSearch).gone()
            }
            R.color.shop_theme_color -> {
                setTints(R.color.new_theme_shop_light)
                findViewById<AppTextView>(R.id.tvDiamonds).setBackgroundResource(R.drawable.bg_score_shop)
                findViewById<AppTextView>(R.id.tvPoints).setBackgroundResource(R.drawable.bg_score_shop)
                findViewById<AppImageView>(R.id.ivSearch).visible()
            }
            R.color.settings_theme_color -> {
                setTints(R.color.new_theme_settings_light)
                findViewById<AppTextView>(R.id.tvDiamonds).setBackgroundResource(R.drawable.bg_score_settings)
                findViewById<AppTextView>(R.id.tvPoints).setBackgroundResource(R.drawable.bg_score_settings)
                findViewById<AppImageView>(R.id.ivSearch).gone()
            }
            else -> {
            }
        }
        // Whatever toolbarColor is, the toolbar background and status bar are set to white.
        val color = SHResources.getColor(R.color.white)
        findViewById<LinearLayout>(R.id.wToolbar).setBackgroundColor(color)
        window.run {
            // statusBarColor only takes effect when the window draws system bar backgrounds, so
            // the flag is added first.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }

    /**
     * Kept in a field because SharedPreferences holds listeners weakly, and a listener created
     * inline could be collected. Keys are matched against SPKey entry names, and any other key is
     * ignored.
     */
    private val sharedPrefListener =
      SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
          when (key) {
              SPKey.FAVORITE_STATE.name -> updateIconState(fragmentManager.current())
              SPKey.CART_STATE.name -> updateIconState(fragmentManager.current())
              SPKey.CART_COUNT.name -> updateIconState(fragmentManager.current())
              SPKey.VERIFY_PHONE.name -> showVerifyBar(pref.verifyPhone)
              // The checkout page count comes from resources, so the default maxPageIndex of
              // changeType is not used here.
              SPKey.CHECKOUT_PAGE_INDEX.name -> changeType(pref.checkoutIndex, resources.getInteger(R.integer.checkout_max_page_index))
              // A null user shows the default balances from resources for both counters.
              SPKey.USER.name -> {
                  updatePoints(pref.user?.pointBalance)
                  updateDiamonds(pref.user?.tokenBalance)
              }
          }
      }

    /**
     * "#,###" groups thousands with the default locale's separator, so 12345 becomes "12,345". A
     * null balance falls back to the resource default.
     */
    private fun updateDiamonds(tokenBalance: Int?) {
        findViewById<AppTextView>(R.id.tvDiamonds)?.let {
            it.text = DecimalFormat("#,###").format(
              tokenBalance ?: resources.getInteger(R.integer.default_diamond_balance))
        }
    }

    private fun updatePoints(pointBalance: Int?) {
        findViewById<AppTextView>(R.id.tvPoints)?.let {
            it.text = DecimalFormat("#,###").format(
              pointBalance ?: resources.getInteger(R.integer.default_point_balance))
        }
    }

    private fun observeIconStateFromPrefs() {
        PreferenceManager.getDefaultSharedPreferences(context)
          .registerOnSharedPreferenceChangeListener(sharedPrefListener)
    }

    /**
     * The current tint is applied on every call. DEFAULT and FULL also clear the view background,
     * while the two selected states leave whatever background is set.
     */
    private fun updateIconState(
      icon: Icon?,
      state: IconState
    ) {
        icon?.let {
            findViewById<ImageView>(it.resourceId).run {
                setColorFilter(ContextCompat.getColor(context, iconTintColor))
                when (state) {
                    IconState.DEFAULT -> {
                        setImageResource(it.emptyDrawable)
                        background = null
                    }
                    IconState.FULL -> {
                        setImageResource(it.fullDrawable)
                        background = null
                    }
                    IconState.SELECTED -> setImageResource(it.selectedDrawable)
                    IconState.EMPTY_SELECTED -> setImageResource(it.selectedEmptyDrawable)
                }
            }
        }
    }

    /**
     * Icons are recomputed on every fragment resume, including child fragments, and on every back
     * stack change. This keeps the selected state tied to the fragment that
     * fragmentManager.current() returns.
     */
    private fun updateIconsOnNavigationChanged() {
        fragmentManager.registerFragmentLifecycleCallbacks(object :
          FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(
              fm: FragmentManager,
              f: Fragment
            ) {
                super.onFragmentResumed(fm, f)
                updateIconState(fragmentManager.current())
            }
        }, true)
        fragmentManager.addOnBackStackChangedListener(object :
          FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                updateIconState(fragmentManager.current())
            }
        })
    }

    /**
     * Public, so it can be called before setup; it reads only prefs, not fragmentManager. Each
     * branch refreshes both icons from their stored ListState and then the cart count. The
     * branches differ only in which icon is refreshed first.
     */
    fun updateIconState(current: Fragment?) {
        when (current) {
            is FavoritesFrag -> {
                toggleIconSelection(
                  favoriteIcon,
                  pref.favoriteState
                )
                toggleIconSelection(
                  cartIcon,
                  pref.cartState
                )
                toggleCartCount(pref.cartState)
            }
            is CartFrag -> {
                toggleIconSelection(
                  cartIcon,
                  pref.cartState
                )
                toggleIconSelection(
                  favoriteIcon,
                  pref.favoriteState
                )
                toggleCartCount(pref.cartState)
            }
            else -> {
                toggleIconSelection(
                  favoriteIcon,
                  pref.favoriteState
                )
                toggleIconSelection(
                  cartIcon,
                  pref.cartState
                )
                toggleCartCount(pref.cartState)
            }
        }
    }

    /**
     * A SELECTED or HAS_ITEMS cart gets white count text, and any other state uses the current
     * tint.
     */
    private fun toggleCartCount(state: ListState) {
        when (state) {
            ListState.SELECTED -> findViewById<AppTextView>(R.id.tvCartCount).setTextColor(
              ContextCompat.getColor(context, R.color.white)
            )
            ListState.HAS_ITEMS -> findViewById<AppTextView>(R.id.tvCartCount).setTextColor(
              ContextCompat.getColor(context, R.color.white)
            )
            else -> findViewById<AppTextView>(R.id.tvCartCount).setTextColor(
              ContextCompat.getColor(context, iconTintColor)
            )
        }
        // Counts above 99 are capped in the label: 150 shows "99+", while 7 shows "7".
        val cartCount = pref.cartCount
        (if (cartCount > 99) "99+" else "$cartCount").also {
            findViewById<AppTextView>(R.id.tvCartCount).text = it
        }
    }

    private fun toggleIconSelection(
      icon: Icon,
      state: ListState
    ) {
        // Exhaustive over ListState, so each list state maps to exactly one icon state, and adding
        // a ListState value forces a new case here.
        val iconState = when (state) {
            ListState.EMPTY -> IconState.DEFAULT
            ListState.HAS_ITEMS -> IconState.FULL
            ListState.SELECTED -> IconState.SELECTED
            ListState.EMPTY_SELECTED -> IconState.EMPTY_SELECTED
        }
        updateIconState(icon, iconState)
    }

    /**
     * Page 0 restores the generic toolbar. Any other index shows the checkout bar with the index
     * formatted through the placeholder string: for example, 2 with a max of 3 passes 2 and 3.
     */
    private fun changeType(pageIndex: Int, maxPageIndex: Int = 1) {
        if (pageIndex == 0) {
            findViewById<LinearLayout>(R.id.layoutToolbarCheckout).gone()
            findViewById<LinearLayout>(R.id.layoutToolbarGeneric).visible()
        } else {
            findViewById<LinearLayout>(R.id.layoutToolbarGeneric).gone()
            findViewById<LinearLayout>(R.id.layoutToolbarCheckout).visible()
            findViewById<AppTextView>(R.id.layoutToolbarCheckoutText)
              .let { it.text = resources.getString(R.string.checkout) }
            findViewById<AppTextView>(R.id.layoutToolbarCheckoutIndex).visible()
            findViewById<AppTextView>(R.id.layoutToolbarCheckoutIndex).text = resources.getString(
              R.string.checkout_index_placeholder, pageIndex, maxPageIndex
            )
        }
    }

    /**
     * Reuses the checkout bar with the verifying text and hides its page index. false always
     * returns to the generic toolbar, even during checkout, until the next checkout index change.
     */
    private fun showVerifyBar(verifyPhone: Boolean) {
        if (verifyPhone) {
            findViewById<LinearLayout>(R.id.layoutToolbarGeneric).gone()
            findViewById<LinearLayout>(R.id.layoutToolbarCheckout).visible()
            findViewById<AppTextView>(R.id.layoutToolbarCheckoutText)
              .let { it.text = resources.getString(R.string.verifying) }
            findViewById<AppTextView>(R.id.layoutToolbarCheckoutIndex).gone()
        } else {
            findViewById<LinearLayout>(R.id.layoutToolbarCheckout).gone()
            findViewById<LinearLayout>(R.id.layoutToolbarGeneric).visible()
        }
    }

    /**
     * Only records the tint. The views change when icons or the cart count are next refreshed.
     */
    private fun setTints(@ColorRes tintColor: Int) {
        iconTintColor = tintColor
    }

    /**
     * DEFAULT and FULL are unselected looks for empty and non-empty lists, and the other two are
     * their selected looks.
     */
    enum class IconState {
        DEFAULT, FULL, SELECTED, EMPTY_SELECTED;
    }

    /**
     * Holds one drawable per IconState plus the id of the ImageView inside the inflated layout.
     * updateIconState picks the drawable by state and the view by resourceId.
     */
    sealed class Icon(
      @DrawableRes val emptyDrawable: Int,
      @DrawableRes val fullDrawable: Int,
      @DrawableRes val selectedDrawable: Int,
      @DrawableRes val selectedEmptyDrawable: Int,
      @IdRes val resourceId: Int
    ) {
        class Favorite : Icon(
          emptyDrawable = R.drawable.ic_fav_shop_inactive,
          fullDrawable = R.drawable.ic_fav_shop_active,
          selectedDrawable = R.drawable.ic_fav_selected,
          selectedEmptyDrawable = R.drawable.ic_fav_selected_empty,
          resourceId = com.gachaworld.android.R.id.ivFavorite
        )
        class Cart : Icon(
          emptyDrawable = R.drawable.ic_cart_shop_empty,
          fullDrawable = R.drawable.ic_cart_shop_full,
          selectedDrawable = R.drawable.ic_cart_selected,
          selectedEmptyDrawable = R.drawable.ic_cart_selected_empty,
          resourceId = com.gachaworld.android.R.id.ivCart
        )
    }
}
