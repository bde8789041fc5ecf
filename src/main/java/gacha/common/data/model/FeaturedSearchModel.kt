/*
 * Pairs a SearchData with a MutableLiveData of AlgoliaProductViewModel lists, which holds no value
 * until one is set.
 */
package gacha.common.data.model

import androidx.lifecycle.MutableLiveData

data class FeaturedSearchModel(
        val categorySearchItem: SearchData,
        var algoliaProductViewModel: MutableLiveData<List<AlgoliaProductViewModel>> = MutableLiveData()
)
