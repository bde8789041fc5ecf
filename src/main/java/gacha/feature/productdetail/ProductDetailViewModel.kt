package gacha.feature.productdetail

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val productDetailModule = module {
    // Koin fills the view model's single constructor argument with get().
    viewModel { ProductDetailViewModel(get()) }
}
