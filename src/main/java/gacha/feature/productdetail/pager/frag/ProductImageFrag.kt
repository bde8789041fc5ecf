/*
 * Shows one product image out of a list held in the fragment arguments, and opens a full-screen
 * swipeable viewer over the whole list when tapped. newInstance packs the list and position into a
 * Bundle. Then doOnViewCreated runs setupUi, which loads the image at that position with Glide and
 * wires a click that builds the viewer starting at the same position.
 */
package gacha.feature.productdetail.pager.frag

import android.os.Bundle
import android.widget.ImageView
import com.stfalcon.imageviewer.StfalconImageViewer
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.feature.productdetail.R
import org.koin.android.viewmodel.ext.android.getViewModel

class ProductImageFrag : BaseFrag<ProductImageViewModel>(), ScreenWithTopBar {

    companion object {
        private const val ARG_IMAGES = "images"
        private const val ARG_INDEX = "index"

        /**
         * Images and index are kept in the arguments, so they outlive a recreation. When images is
         * non-empty, index must be a valid position in it.
         */
        fun newInstance(images: List<String>, index: Int): ProductImageFrag {
            val frag = ProductImageFrag()
            frag.arguments = Bundle().apply {
                putStringArrayList(ARG_IMAGES, ArrayList(images))
                putInt(ARG_INDEX, index)
            }
            return frag
        }
    }

    override var layoutId: Int = R.layout.frag_product_image
    override val vm: ProductImageViewModel by lazy {
        getViewModel<ProductImageViewModel>()
    }

    /**
     * Falls back to 0 when there are no arguments, and getInt also gives 0 when the key is absent.
     */
    private val currentIndex: Int get() = arguments?.getInt(ARG_INDEX) ?: 0
    /**
     * Read again from the arguments on every access; gives an empty list when the arguments or the
     * key are missing.
     */
    private val images: MutableList<String> get() = arguments?.getStringArrayList(ARG_IMAGES) ?: ArrayList()
    private lateinit var viewer: StfalconImageViewer<String>

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        setupUi()
    }

    private fun setupUi() {
        // With no images, nothing is loaded and no click is set, so the view keeps whatever the
        // layout shows.
        if (images.size > 0) {
            val ivProductImage: ImageView = requireView().findViewById(R.id.ivProductImage)
            ivProductImage.loadImageGlide(
                requireContext(),
                images[currentIndex]
            )

            // Opens the full-screen viewer starting at the current image
            requireView().findViewById<ImageView>(R.id.ivProductImage).setOnClickListener {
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

    /**
     * Loads only while attached to an activity; when detached, the viewer's image view is left
     * unloaded.
     */
    private fun loadImage(imageView: ImageView, url: String) {
        activity?.let { activity ->
            imageView.loadImageGlide(activity, url)
        }
    }
}
