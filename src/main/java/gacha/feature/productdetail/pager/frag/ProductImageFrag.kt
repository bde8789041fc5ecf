package gacha.feature.productdetail.pager.frag

import android.widget.ImageView
import com.stfalcon.imageviewer.StfalconImageViewer
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.feature.productdetail.R
import org.koin.android.viewmodel.ext.android.getViewModel

class ProductImageFrag : BaseFrag<ProductImageViewModel>(), ScreenWithTopBar {

    companion object {
        /**
         * Fields are set directly on the instance. When images is non-empty, index must be a valid
         * position in it.
         */
        fun newInstance(images: List<String>, index: Int): ProductImageFrag {
            val frag = ProductImageFrag()
            frag.images = images as MutableList<String>
            frag.currentIndex = index
            return frag
        }
    }

    override var layoutId: Int = R.layout.frag_product_image
    override val vm: ProductImageViewModel by lazy {
        getViewModel<ProductImageViewModel>()
    }

    private var currentIndex = 0
    private var images: MutableList<String> = ArrayList()
    private lateinit var viewer: StfalconImageViewer<String>

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        setupUi()
    }

    private fun setupUi() {
        // An empty list leaves the view blank with no click handler, so images[currentIndex] is
        // never read.
        if (images.size > 0) {
            val ivProductImage: ImageView = requireView().findViewById(R.id.ivProductImage)
            ivProductImage.loadImageGlide(
                requireContext(),
                images[currentIndex]
            )

            // Opens the full-screen viewer starting at the current image
            requireView().findViewById<ImageView>(R.id.ivProductImage).setOnClickListener {
                // Each tap builds a new viewer over the same list, so its pages match the pager's.
                viewer = StfalconImageViewer.Builder(requireContext(), images) { view, image ->
                    loadImage(view, image)
                }
                    .withStartPosition(currentIndex)
                    .withTransitionFrom(requireView().findViewById<ImageView>(R.id.ivProductImage))
                    .withHiddenStatusBar(false)
                    .show()
            }
        }
    }

    private fun loadImage(imageView: ImageView, url: String) {
        // Loading is skipped when the fragment is detached and activity is null.
        activity?.let { activity ->
            imageView.loadImageGlide(activity, url)
        }
    }
}
