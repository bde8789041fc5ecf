/*
 * Shows the payment methods list backed by PaymentMethodsListViewModel, and once the view exists
 * it runs its setup steps and then asks the view model to fill its game list.
 */
package com.raltevo.gacha.feature.paymentmethodlist

import android.os.Bundle

import com.raltevo.gacha.feature.paymentmethodlist.di.injectFeature

import gacha.common.presentation.ui.frag.BaseFrag

import org.koin.android.viewmodel.ext.android.viewModel

class PaymentMethodsListFragment : BaseFrag<PaymentMethodsListViewModel>() {
    override val vm: PaymentMethodsListViewModel by viewModel()

    override var layoutId = R.layout.fragment_payment_methods

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so its setup is in place before the base class's onCreate and
        // before the lazy vm is first read.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        initControllers()
        setupRecyclerViews()
        observeList()
        loadGames()
    }

    private fun loadGames() {
        vm.loadGames()
    }

    private fun setupRecyclerViews() {

    }

    private fun initControllers() {

    }


    private fun observeList() {

    }

}
