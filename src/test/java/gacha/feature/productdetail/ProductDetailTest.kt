package gacha.feature.productdetail

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import gacha.common.data.model.ListState
import gacha.common.presentation.navigation.ProductDetailsScreen
import gacha.common.presentation.ui.dialog.mascot.MascotDialog
import gacha.common.presentation.ui.picker.number.NumberPickerSheet
import gacha.feature.productdetail.pager.frag.ProductImageFrag
import gacha.feature.home.HomeTestApp
import gacha.feature.shop.ShopTestApp
import gacha.feature.shop.search.executedsearch.filter.VariantSelectAdapter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProductDetailTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun setUp() = ShopTestApp.start()

    private fun open(num: Int): Pair<AppCompatActivity, ProductDetailFrag> {
        val activity = ShopTestApp.open(ProductDetailsScreen(productId = ShopTestApp.productId(num),
            isFromCheckout = false, isFromFavorites = false, isFromSearch = false))
        val frag = ShopTestApp.top(activity) as ProductDetailFrag
        ShopTestApp.idleUntil { frag.vm.product.value != null && frag.vm.quantityAvailable.value != null }
        return activity to frag
    }

    /** The sizes as shown (in capitals). */
    private fun RecyclerView.titles() = (0 until childCount).map {
        getChildAt(it).findViewById<TextView>(R.id.tv_size_variant).let { v -> v.transformationMethod.getTransformation(v.text, v).toString() }
    }

    /** A variant chip by its title (colours with a known hex are swatches in title order). */
    private fun RecyclerView.chip(index: Int): View =
        getChildAt(index).let { it.findViewById<View>(R.id.iv_color_variant) ?: it.findViewById(R.id.tv_size_variant) }

    /** P1: title, description, price, sizes and colours; a colour with no stock in a size dims that size. */
    @Test
    fun detailsShowVariantsAndStock() {
        val (activity, frag) = open(2004)
        assertEquals("Plush", activity.findViewById<TextView>(R.id.layoutTitleText).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvDescription).text.contains("Cat Plush"))
        val sizes = activity.findViewById<RecyclerView>(R.id.rv_size_variant)
        val colors = activity.findViewById<RecyclerView>(R.id.rv_color_variant)
        ShopTestApp.idleUntil { sizes.childCount == 2 && colors.childCount == 2 }
        assertEquals(listOf("M", "S"), sizes.titles())
        assertTrue(activity.findViewById<View>(R.id.btnAddToCart).isEnabled)

        // Black (first by title) has no M left
        colors.chip(0).performClick()
        ShopTestApp.idleUntil { sizes.childCount == 2 && sizes.getChildAt(0).alpha == 0.5f }
        assertEquals("black", frag.vm.selectedColor)
        assertEquals(1f, sizes.getChildAt(1).alpha)
    }

    /** P2: the lowest variant price shows; guests meet the sign-up wall; without a size the error shows; a chosen variant goes to the cart. */
    @Test
    fun addToCartNeedsAnAccountAndEveryOption() {
        val (activity, frag) = open(2003)
        // 8.00, 10.00 and 14.00: the lowest by value, not by text
        assertEquals("80", frag.requireView().findViewById<TextView>(R.id.tvPrice).text.toString())
        val add = activity.findViewById<View>(R.id.btnAddToCart)
        add.performClick()
        ShopTestApp.idleUntil { frag.childFragmentManager.fragments.any { it is MascotDialog } }

        ShopTestApp.signIn()
        add.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_size_error).visibility)

        val sizes = activity.findViewById<RecyclerView>(R.id.rv_size_variant)
        sizes.chip(sizes.titles().indexOf("M")).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_size_error).visibility)
        val before = runBlocking { ShopTestApp.dm.cartRepo.remoteCartItems().items.sumOf { it.quantity } }
        add.performClick()
        ShopTestApp.idleUntil { frag.childFragmentManager.fragments.any { it is NumberPickerSheet && it.view != null } }
        val picker = frag.childFragmentManager.fragments.first { it is NumberPickerSheet }
        picker.requireView().findViewById<View>(gacha.common.presentation.R.id.btnDone).performClick()
        ShopTestApp.idleUntil { frag.vm.pref.cartCount == before + 1 }
        assertEquals(ListState.HAS_ITEMS, frag.vm.pref.cartState)
        val lines = runBlocking { ShopTestApp.dm.cartRepo.remoteCartItems().items }
        assertTrue(lines.any { it.title == "Bear Plush" && it.size?.uppercase() == "M" })
    }

    /** P3: the heart adds the product to the account's favorites and a second tap removes it. */
    @Test
    fun favoriteAndUnfavorite() {
        ShopTestApp.signIn()
        val (activity, frag) = open(2001)
        ShopTestApp.idleUntil { frag.vm.isFavorite.value == false }
        val heart = activity.findViewById<View>(R.id.btnFavorite)
        val favorites = { runBlocking { ShopTestApp.dm.customerRepo.allFavoriteProducts() }.map { it.productId } }

        heart.performClick()
        ShopTestApp.idleUntil { frag.vm.isFavorite.value == true }
        assertEquals(listOf(ShopTestApp.productId(2001)), favorites())
        assertEquals(ListState.HAS_ITEMS, frag.vm.pref.favoriteState)

        heart.performClick()
        ShopTestApp.idleUntil { frag.vm.isFavorite.value == false && frag.vm.pref.favoriteState == ListState.EMPTY }
        assertEquals(listOf<String>(), favorites())
    }

    /** A recycled variant row shows its own variant: an available one at full opacity, a white one without the last colour. */
    @Test
    fun recycledVariantRowShowsItsOwnVariant() {
        val (activity, _) = open(2004)
        val parent = FrameLayout(activity)
        val sizes = VariantSelectAdapter(arrayListOf(ProductVariantViewModel("S", "S", null, true, 0), ProductVariantViewModel("M", "M", null, false, 3)), true)
        val size = sizes.onCreateViewHolder(parent, 0)
        sizes.onBindViewHolder(size, 0)
        sizes.onBindViewHolder(size, 1)
        assertEquals(1f, size.itemView.findViewById<View>(R.id.cl_size_variant).alpha)

        val colors = VariantSelectAdapter(arrayListOf(ProductVariantViewModel("red", null, "red", false, 3, "#FF0000"), ProductVariantViewModel("white", null, "white", false, 3, "#FFFFFF")), false)
        val color = colors.onCreateViewHolder(parent, 0)
        colors.onBindViewHolder(color, 0)
        colors.onBindViewHolder(color, 1)
        assertNull(color.itemView.findViewById<ImageView>(R.id.iv_color_variant).colorFilter)
    }

    /** The product screen recreated by the system (rotation) is rebuilt for its product, without a crash. */
    @Test
    fun recreatedScreenKeepsItsProduct() {
        val activity = HomeTestApp.show(ProductDetailFrag.newInstance(ShopTestApp.productId(2001), false, false, false))
        val frag = TestApp.recreate(activity).supportFragmentManager.fragments.single { it is ProductDetailFrag } as ProductDetailFrag
        ShopTestApp.idleUntil { frag.vm.product.value != null }
    }

    /** An image page recreated by the system (rotation) still has its image, which opens full screen. */
    @Test
    fun recreatedImagePageKeepsItsImage() {
        gacha.feature.productdetail.di.injectFeature()
        val activity = HomeTestApp.show(ProductImageFrag.newInstance(listOf("https://cdn.gacha.example/a.png", "https://cdn.gacha.example/b.png"), 1))
        val page = TestApp.recreate(activity).supportFragmentManager.fragments.single { it is ProductImageFrag }
        assertTrue(page.requireView().findViewById<View>(R.id.ivProductImage).hasOnClickListeners())
    }

    /** P4: share asks AppsFlyer for a link and blocks repeat taps until it answers. */
    @Test
    fun shareAsksForALink() {
        val (activity, frag) = open(2001)
        val share = activity.findViewById<View>(R.id.btnShare)
        share.performClick()
        assertTrue(!share.isClickable)
        ShopTestApp.idleUntil { frag.vm.linkChannel.value != null || frag.vm.showError.value != null }
    }

    /** P5: tapping the product image opens the images full screen. */
    @Test
    fun imageOpensFullScreen() {
        val (activity, frag) = open(2001)
        val pager = activity.findViewById<ViewPager>(R.id.imagesPager)
        ShopTestApp.idleUntil { pager.adapter?.count == 2 && frag.childFragmentManager.fragments.any { it is ProductImageFrag && it.view != null } }
        val page = frag.childFragmentManager.fragments.first { it is ProductImageFrag && it.view != null }
        page.requireView().findViewById<View>(R.id.ivProductImage).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
