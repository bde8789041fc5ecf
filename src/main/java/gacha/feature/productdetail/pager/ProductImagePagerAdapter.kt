/*
 * Feeds a view pager one ProductImageFrag per image URL, each given the whole list and its own
 * position.
 */
package gacha.feature.productdetail.pager

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import gacha.feature.productdetail.pager.frag.ProductImageFrag

/**
 * Only the page on screen reaches resumed; neighbouring pages stop at started.
 */
class ProductImagePagerAdapter(val images: List<String>, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): ProductImageFrag =
        ProductImageFrag.newInstance(images, position)

    override fun getCount(): Int = images.size

    override fun getPageTitle(position: Int): CharSequence? = ""
}
