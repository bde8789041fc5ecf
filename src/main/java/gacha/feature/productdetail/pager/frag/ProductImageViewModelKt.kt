/*
 * Lets Koin build ProductImageViewModel, taking its DataManager from the Koin graph.
 */
package gacha.feature.productdetail.pager.frag

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val productImageModule = module {

    viewModel<ProductImageViewModel> { ProductImageViewModel(get()) }
}
