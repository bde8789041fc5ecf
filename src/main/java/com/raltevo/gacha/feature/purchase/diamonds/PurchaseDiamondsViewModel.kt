package com.raltevo.gacha.feature.purchase.diamonds

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val purchaseDiamondsModule =
    module {
        viewModel {
            // The single constructor argument is resolved from the Koin graph by type.
            PurchaseDiamondsViewModel(
                get(),
            )
        }
    }
