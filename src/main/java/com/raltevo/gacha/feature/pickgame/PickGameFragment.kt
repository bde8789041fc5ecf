/*
 * Shows the game catalogue in two views at once, a horizontal carousel and a two-column staggered
 * grid, both fed from the same view-model result streams. Filter tab clicks write to a LiveData
 * whose observer asks the view model for all, unlocked or locked games and restyles the tabs. Each
 * result emission replaces the items of both adapters, scrolls both views to the top and swaps in
 * empty-state labels. A click opens details for unlocked games, if the token balance covers the
 * cost, or a locked-game dialog otherwise. Paying from details calls playGame, whose response
 * updates the stored user and opens the play screen.
 */
package com.raltevo.gacha.feature.pickgame

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.azoft.carousellayoutmanager.CarouselLayoutManager
import com.azoft.carousellayoutmanager.CenterScrollListener
import com.raltevo.gacha.feature.pickgame.di.injectFeature
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import com.zcw.togglebutton.ToggleButton

import gacha.common.core.ext.disposeBy
import gacha.common.core.util.App
import gacha.common.data.model.CollectionInfo
import gacha.common.data.model.Game
import gacha.common.data.model.GameImageIndexConstants
import gacha.common.data.model.price
import gacha.common.data.model.selectedOptions
import gacha.common.data.pref.SPKey
import gacha.common.presentation.feature.game.GamesGridAdapter
import gacha.common.presentation.feature.game.GamesSliderAdapter
import gacha.common.presentation.navigation.GameDetailsScreen
import gacha.common.presentation.navigation.LoginBonusScreen
import gacha.common.presentation.navigation.PlayGameScreen
import gacha.common.presentation.navigation.v2.ScreenWithTopAndBottomBars
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.adapter.SpacesItemDecoration
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.dialog.pickgame.NoEnoughDiamondsDialog
import gacha.common.presentation.ui.dialog.pickgame.lockedgame.LockedGameDialog
import gacha.common.presentation.ui.dialog.pickgame.lockedgame.LockedGameMachineDialog
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.ui.tablayout.TabNavigation
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.feature.game.pickgame.R

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Implements GameDetailsFragment.ClickListeners and passes itself to GameDetailsScreen, so the
 * details screen calls clickPay and showNoTokenEnough back on this fragment.
 */
class PickGameFragment : BaseFrag<PickGameViewModel>(),
    GameDetailsFragment.ClickListeners,
    HasToolbar, ScreenWithTopAndBottomBars {

    companion object {
        const val TAG = "PickGameFragment"

        /**
         * The id is held in a plain property. handleDeepLinking reads it once the full list first
         * arrives, then clears it.
         */
        fun newInstance(deepLinkingGameId: String? = null): PickGameFragment {
            return PickGameFragment().also {
                it.deepLinkingGameId = deepLinkingGameId
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the feature's Koin definitions are loaded before anything
        // resolves the lazily created vm.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment implementing TabNavigation wins over the activity. If neither
        // implements it, the field stays null until the next attach, and onDetach clears it.
        tabNavigation = if (parentFragment is TabNavigation) {
            parentFragment as TabNavigation
        } else if (activity is TabNavigation)
            activity as TabNavigation
        else null
    }

    override fun onDetach() {
        super.onDetach()
        tabNavigation = null
    }

    var deepLinkingGameId: String? = null
    private var tabNavigation: TabNavigation? = null

    override val vm: PickGameViewModel by viewModel()
    override var layoutId: Int = R.layout.fragment_pick_game
    override val toolbarColor: Int = R.color.play_theme_color

    private lateinit var clickedGame: Game

    /**
     * Holds the selected tab. It starts with no value, so no filtered query runs until a tab is
     * clicked.
     */
    private val filter = MutableLiveData<Filter>()

    private val gridAdapter: GamesGridAdapter by lazy { GamesGridAdapter() }
    private val listAdapter = GamesSliderAdapter()
    private var noEnoughDiamonds: NoEnoughDiamondsDialog? = null

    /**
     * Only a change to the USER key matters here. It re-checks the unclaimed-bonus mark, since the
     * stored user may now carry bonuses.
     */
    private var sharedPrefListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(
            sharedPreferences: SharedPreferences,
            key: String?
        ) {
            if (key == SPKey.USER.name) {
                showUnclaimedBonusIfNeeded()
            }
        }
    }

    /**
     * Observers are attached before loadGames is requested. setupRecyclerViews needs the view that
     * requireView returns, which exists once the view is created.
     */
    override fun doOnViewCreated() {
        super.doOnViewCreated()
        initControllers()
        observeList()
        loadGames()
        setupRecyclerViews()
        showUnclaimedBonusIfNeeded()
    }

    private fun observeList() {
        // A true flag reloads the whole catalogue. A false value is ignored.
        vm.dm.pref.gameListChanged.observe(viewLifecycleOwner, Observer {
            if (it) {
                loadGames()
            }

        })
        // Both adapters get their own copy of the list. If the selected tab is not ALL, assigning
        // the current value to itself re-triggers the filter observer, which re-fetches the
        // filtered list. For example, on the LOCKED tab, a reload first shows every game, then
        // LOCKED is re-emitted, getLockedGames runs and the locked stream replaces the items.
        // Before any tab click the value is null, so null is assigned and the filter observer
        // skips it.
        vm.result.all.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                listAdapter.replaceAllItems(it.toMutableList())
                gridAdapter.replaceAllItems(it.toMutableList())
                resetListView()
                resetGridView()
                checkEmptyList()
                if (filter.value != Filter.ALL) {
                    filter.value = filter.value
                }
                // Runs on every emission of the full list. It does nothing if the id is null or
                // empty (it is cleared once the first list is searched), or if no game's id
                // matches as a string.
                handleDeepLinking()
            }
        })
        // Same refresh as the full-list stream, but without re-applying the filter or following a
        // deep link.
        vm.result.unlocked.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                listAdapter.replaceAllItems(it.toMutableList())
                gridAdapter.replaceAllItems(it.toMutableList())
                resetListView()
                resetGridView()
                checkEmptyList()
            }
        })
        vm.result.locked.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                listAdapter.replaceAllItems(it.toMutableList())
                gridAdapter.notifyDataSetChanged()
                gridAdapter.replaceAllItems(it.toMutableList())
                resetListView()
                resetGridView()
                checkEmptyList()
            }
        })

        // clickedGame is lateinit and set only in clickPay, so navigating here assumes the play
        // request started from clickPay. Tokens drop by the response input, and a null balance
        // stays null. Points rise by the output, with null counted as 0. For example, tokens 50
        // with input 10 give 40, and points null with output 3 give 3. The bonus and streak fields
        // are copied as they are, so they become null when the response has no user.
        vm.result.gameResponse.observe(viewLifecycleOwner, Observer { gameResponse ->
            // Apply the play result to the stored user before opening the game
            val user = vm.pref.user
            user?.apply {
                tokenBalance = tokenBalance?.minus(gameResponse.input ?: 0)
            }
            user?.apply {
                pointBalance = (pointBalance ?: 0) + (gameResponse.output ?: 0)
            }

            user?.apply {
                unclaimedPlayBonuses = gameResponse.user?.unclaimedPlayBonuses
            }

            user?.apply {
                consecutiveDaysPlayed = gameResponse.user?.consecutiveDaysPlayed
            }
            vm.pref.user = user
            navigateTo(PlayGameScreen(game = clickedGame, gameResponse = gameResponse))
        })

        // selectedGame is set in onGameClicked before getGameProducts is called, so the dialog
        // opens for the game whose SKU was queried. Without a selected game the response is
        // ignored.
        vm.productsFoundResponse.observe(viewLifecycleOwner, Observer { collectionInfo ->
            vm.selectedGame?.let {
                openLockedGameDialog(it, collectionInfo)
            }
        })

        filter.observe(viewLifecycleOwner, Observer { filter ->
            filter?.let {
                context?.let {
                    filterData(it, filter)
                }
            }
        })

        observeUserChanges()
    }

    /**
     * Ids are compared as strings. The id is cleared whether or not a game matched, but only once
     * the full list holds a value.
     */
    private fun handleDeepLinking() {
        if (deepLinkingGameId.isNullOrEmpty().not()) {
            vm.result.all.value?.let { games ->
                games.firstOrNull { it.id.toString() == deepLinkingGameId }?.let { game ->
                    onGameClicked(game, "deep Linking")
                }
                // A deep link is followed once, not again on a later list emission.
                deepLinkingGameId = null
            }
        }
    }

    /**
     * A null isUnlockedForUser counts as locked. locationModeSource reaches analytics only for
     * unlocked games. A locked game without a ticket SKU opens the machine dialog at once. With a
     * SKU, the products are fetched first, and the dialog opens later from the
     * productsFoundResponse observer.
     */
    private fun onGameClicked(game: Game, locationModeSource: String) {
        if (game.isUnlockedForUser == true) {
            openGameDetails(game)
            vm.logGameSelectGameEvents(
                game.id.toString(),
                game.title ?: "",
                locationModeSource
            )
        } else {
            vm.selectedGame = game
            val ticketSku = game.ticketSku
            if (ticketSku.isNullOrEmpty()) {
                openLockedGameMachineDialog(game)
            } else {
                vm.getGameProducts(ticketSku)
            }
        }
    }

    private fun openLockedGameMachineDialog(game: Game) {
        // Uses the list-image slot when that index exists and is not blank, otherwise the first
        // image. An empty image list gives null.
        val fallbackImage = game.images.firstOrNull()
        val imageForListView = if (
            game.images.getOrNull(GameImageIndexConstants.LIST_IMAGE_INDEX.value)
                .isNullOrBlank().not()
        ) {
            game.images[GameImageIndexConstants.LIST_IMAGE_INDEX.value]
        } else fallbackImage

        LockedGameMachineDialog.newInstance(
            gameAccentColor = game.accentColor,
            gameTitle = game.title,
            gameImage = imageForListView,
            gameDiamondValue = game.ticketDiamondBonus,
            gameDiamondsRequired = game.diamondsRequired,
            tokenSpent = vm.pref.user?.tokenSpent?.toString()
        ).also { dialog ->
            dialog.dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }.show(childFragmentManager, null)
    }

    private fun openLockedGameDialog(game: Game, collectionInfo: CollectionInfo) {

        val fallbackImage = game.images.firstOrNull()

        val imageForListView = if (
            game.images.getOrNull(GameImageIndexConstants.LIST_IMAGE_INDEX.value)
                .isNullOrBlank().not()
        ) {
            game.images[GameImageIndexConstants.LIST_IMAGE_INDEX.value]
        } else fallbackImage

        // The 'Z' is matched as a literal, so parsing and formatting both use the device's default
        // zone. The month and day written in the string therefore come out unchanged as MM/dd. A
        // string in any other layout makes parse throw ParseException.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        val start = sdf.parse(game.startDate)
        val end = sdf.parse(game.endDate)

        val postFormat = SimpleDateFormat("MM/dd", Locale.US)
        // Takes the first product whose title contains the game title. A game with a null title
        // matches nothing, which leaves the price null.
        val collectionProduct =
            collectionInfo.products.find { game.title?.let { title -> it.title.contains(title) } ?: false }
        val tokenTicketsConfigured =
            collectionProduct?.selectedOptions?.find { it.name.toLowerCase() == "value" }?.value

        LockedGameDialog.newInstance(
            gameTicketSku = game.ticketSku,
            gameAccentColor = game.accentColor,
            gameTitle = game.title,
            gameImage = imageForListView,
            gameStartDate = postFormat.format(start),
            gameEndDate = postFormat.format(end),
            gameDiamondValue = game.ticketDiamondBonus,
            gamePrice = collectionProduct?.price(),
        ).show(childFragmentManager, null)
    }

    /**
     * Registered on the default preferences each time the view is created and unregistered in
     * onDestroyView, so one registration lives per view.
     */
    private fun observeUserChanges() {
        PreferenceManager.getDefaultSharedPreferences(context)
            .registerOnSharedPreferenceChangeListener(sharedPrefListener)
    }

    /**
     * Only shows the mark. It is hidden again in showLoginBonusDialog.
     */
    private fun showUnclaimedBonusIfNeeded() {
        if (vm.unclaimedBonusExists) {
            requireView().findViewById<ImageView>(R.id.unclaimedBonusMarkImageView).visible()
        }
    }

    override fun onDestroyView() {
        PreferenceManager.getDefaultSharedPreferences(context)
            .unregisterOnSharedPreferenceChangeListener(sharedPrefListener)
        super.onDestroyView()
    }

    private fun resetListView() {
        requireView().findViewById<RecyclerView>(R.id.csvGamesList).scrollToPosition(0)
    }

    /**
     * fling(0) interrupts any ongoing fling so the smooth scroll to the top is not fought by
     * leftover momentum.
     */
    private fun resetGridView() {
        requireView().findViewById<NestedScrollView>(R.id.nsvGrid).fling(0)
        requireView().findViewById<NestedScrollView>(R.id.nsvGrid).smoothScrollTo(0, 0)

    }

    /**
     * The selected tab gets a white background with themed text, and the others get a transparent
     * background with white text. The query runs before the restyle.
     */
    private fun filterData(context: Context, filter: Filter = Filter.ALL) {
        getData(filter)
        requireView().findViewById<AppTextView>(R.id.tvAll).setTextColor(
            ContextCompat.getColor(
                context,
                if (filter == Filter.ALL) R.color.new_theme_play else R.color.white
            )
        )
        requireView().findViewById<AppTextView>(R.id.tvUnlocked).setTextColor(
            ContextCompat.getColor(
                context,
                if (filter == Filter.UNLOCKED) R.color.new_theme_play else R.color.white
            )
        )
        requireView().findViewById<AppTextView>(R.id.tvLocked).setTextColor(
            ContextCompat.getColor(
                context,
                if (filter == Filter.LOCKED) R.color.new_theme_play else R.color.white
            )
        )

        requireView().findViewById<AppTextView>(R.id.tvAll).setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (filter == Filter.ALL) R.color.white else R.color.transparent
            )
        )
        requireView().findViewById<AppTextView>(R.id.tvUnlocked).setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (filter == Filter.UNLOCKED) R.color.white else R.color.transparent
            )
        )
        requireView().findViewById<AppTextView>(R.id.tvLocked).setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (filter == Filter.LOCKED) R.color.white else R.color.transparent
            )
        )
    }

    /**
     * The else branch covers LOCKED, the only remaining value.
     */
    private fun getData(filter: Filter) {
        when (filter) {
            Filter.ALL -> {
                vm.getAllGames()
            }
            Filter.UNLOCKED -> {
                vm.getUnlockedGames()
            }
            else -> {
                vm.getLockedGames()
            }
        }
    }

    /**
     * Each view switches to its own empty label based on its own adapter count, so the carousel
     * and the grid are checked separately.
     */
    private fun checkEmptyList() {
        if (listAdapter.itemCount > 0) {
            requireView().findViewById<AppTextView>(R.id.tvNoListGames).gone()
            requireView().findViewById<RecyclerView>(R.id.csvGamesList).visible()
        } else {
            requireView().findViewById<RecyclerView>(R.id.csvGamesList).gone()
            requireView().findViewById<AppTextView>(R.id.tvNoListGames).visible()
        }

        if (gridAdapter.itemCount > 0) {
            requireView().findViewById<RecyclerView>(R.id.rvGridGames).visible()
            requireView().findViewById<AppTextView>(R.id.tvNoGridGames).gone()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvGridGames).gone()
            requireView().findViewById<AppTextView>(R.id.tvNoGridGames).visible()
        }
    }

    /**
     * Both click subscriptions end with the view through viewDisposable, and null emissions are
     * dropped. The carousel uses CenterScrollListener to settle an item in the centre. The grid
     * has two vertical staggered columns with spacing.
     */
    private fun setupRecyclerViews() {
        gridAdapter.getViewClickedObservable().subscribe {
            it?.let { onGameClicked(it, "grid") }
        }.disposeBy(viewDisposable)

        requireView().findViewById<RecyclerView>(R.id.rvGridGames).adapter = gridAdapter

        listAdapter.viewClickedObservable.subscribe {
            it?.let { onGameClicked(it, "list") }
        }.disposeBy(viewDisposable)

        val listLayoutManager = CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL)

        requireView().findViewById<RecyclerView>(R.id.csvGamesList).layoutManager = listLayoutManager
        requireView().findViewById<RecyclerView>(R.id.csvGamesList).addOnScrollListener(CenterScrollListener())
        listLayoutManager.setPostLayoutListener(CustomCarouselZoomPostLayoutListener())

        requireView().findViewById<RecyclerView>(R.id.csvGamesList).adapter = listAdapter

        requireView().findViewById<RecyclerView>(R.id.rvGridGames).addItemDecoration(
            SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen._90sdp))
        )
        requireView().findViewById<RecyclerView>(R.id.rvGridGames).layoutManager =
            StaggeredGridLayoutManager(
                2,
                StaggeredGridLayoutManager.VERTICAL
            )
    }

    /**
     * Null balance and null cost both count as 0, so a game with no cost always opens. For
     * example, a balance of 5 against a cost of 10 shows the no-token dialog instead.
     */
    private fun openGameDetails(game: Game) {
        if ((vm.pref.user?.tokenBalance ?: 0) >= (game.tknPlayCost ?: 0))
            navigateTo(GameDetailsScreen(game = game, clickListeners = this))
        else showNoTokenEnough()
    }

    /**
     * A toggled-on state shows the grid and hides the carousel container, and toggled-off does the
     * reverse. The login-bonus icon is hidden first and shown with a click handler only when the
     * remote-config flag is true.
     */
    private fun initControllers() {
        requireView().findViewById<ToggleButton>(R.id.tbListGrid)
                .setOnToggleChanged {
            requireView().findViewById<NestedScrollView>(R.id.nsvGrid).visibility =
                    if (it) View.VISIBLE else View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clList).visibility =
                    if (it) View.GONE else View.VISIBLE
        }

        requireView().findViewById<AppTextView>(R.id.tvAll).setOnClickListener {
            filter.value = Filter.ALL
        }
        requireView().findViewById<AppTextView>(R.id.tvUnlocked).setOnClickListener {
            filter.value = Filter.UNLOCKED
        }
        requireView().findViewById<AppTextView>(R.id.tvLocked).setOnClickListener {
            filter.value = Filter.LOCKED
        }
        requireView().findViewById<ImageView>(R.id.loginBonusImageView).gone()
        if (App.firebaseRemoteConfig.getBoolean("feature_consecutive_login")) {
            requireView().findViewById<ImageView>(R.id.loginBonusImageView).visible()
            requireView().findViewById<ImageView>(R.id.loginBonusImageView).setOnClickListener {
                showLoginBonusDialog(it)
            }
        }

    }

    /**
     * Hides the unclaimed-bonus mark before leaving, on the assumption that the bonus screen
     * handles it. It reappears only through showUnclaimedBonusIfNeeded.
     */
    private fun showLoginBonusDialog(view: View) {
        requireView().findViewById<ImageView>(R.id.unclaimedBonusMarkImageView).gone()
        navigateTo(LoginBonusScreen())
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, and uses density 1 without a
     * context. For example, 10dp at density 2.75 gives 27.5 plus 0.5, which is 28.
     */
    fun Dp2px(context: Context?, dp: Float): Int {
        val scale = context?.resources?.displayMetrics?.density ?: 1F
        return ((dp * scale) + 0.5f).toInt()
    }

    private fun loadGames() {
        vm.loadGames()
    }

    /**
     * clickedGame must be set before playGame, because the gameResponse observer reads it to build
     * the play screen.
     */
    override fun clickPay(game: Game) {
        clickedGame = game
        vm.playGame(game)
    }

    /**
     * A new dialog is built on every call and replaces the earlier reference. A freshly created
     * instance is not yet visible, so the isVisible check lets it show.
     */
    override fun showNoTokenEnough() {
        activity?.let {
            noEnoughDiamonds =
                NoEnoughDiamondsDialog.newInstance {
                    positive = false
                    title = it.getString(R.string.oh_no)
                    description = it.getString(R.string.no_enough_diamonds)
                    actionText = it.getString(R.string.purchase_pile_diamonds)
                }

            if (noEnoughDiamonds?.isVisible == false) {
                noEnoughDiamonds?.show(childFragmentManager, null)
            }
        }
    }

    /**
     * Values match the three tabs. getData treats anything not ALL or UNLOCKED as LOCKED.
     */
    enum class Filter { ALL, UNLOCKED, LOCKED }
}
