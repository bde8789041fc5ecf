package com.raltevo.gacha.settings.account

import android.os.Bundle
import android.webkit.WebView
import com.raltevo.gacha.settings.R
import com.raltevo.gacha.settings.di.injectFeature
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Shows the page at [url] in a web view.
 */
class WebFragment : BaseFrag<WebViewModel>(), HasToolbar, ScreenWithTopBar {

    override val vm: WebViewModel by viewModel()
    override var layoutId: Int = R.layout.fragment_web
    override val toolbarColor: Int = R.color.settings_theme_color

    /**
     * Set only by newInstance.
     */
    var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // webModule is loaded with the rest of the settings modules.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        url?.let { requireView().findViewById<WebView>(R.id.webView).loadUrl(it) }
    }

    companion object {
        fun newInstance(url: String) = WebFragment().also {
            it.url = url
        }
    }
}
