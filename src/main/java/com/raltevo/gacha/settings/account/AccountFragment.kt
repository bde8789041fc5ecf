/*
 * Shows the account settings screen. The music seek bar and the notification checkbox are loaded
 * from vm.pref and write every change straight back to it. The Privacy, About and FAQ rows open
 * web pages, and the customer service row opens its own screen. onCreate registers the feature's
 * dependencies before the base class setup runs, and the view model is only resolved on first
 * access. Once the view exists, doOnViewCreated calls initControllers, which relies on requireView
 * and so cannot run earlier.
 */
package com.raltevo.gacha.settings.account

import android.os.Bundle
import android.util.Log
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import com.raltevo.gacha.settings.R
import com.raltevo.gacha.settings.di.injectFeature
import gacha.common.presentation.navigation.CustomerServiceScreen
import gacha.common.presentation.navigation.WebScreen
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import org.koin.android.viewmodel.ext.android.getViewModel

class AccountFragment : BaseTitleFrag<AccountViewModel>(), HasToolbar, ScreenWithTopBar {
    override val vm: AccountViewModel by lazy { getViewModel() }
    override var layoutId = R.layout.fragment_settings_account
    override val toolbarColor: Int = R.color.settings_theme_color

    override fun onCreate(savedInstanceState: Bundle?) {
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        initControllers()
    }
    /**
     * When no url is given, the default string resource is read at call time; only the About row
     * relies on this.
     */
    private fun openUrl(url: String = getString(R.string.default_url)) {
        navigateTo(WebScreen(url = url))
    }
    /**
     * Initial values are set before any listener is attached, so loading them does not fire the
     * callbacks that write back to vm.pref.
     */
    private fun initControllers() {
        (requireView().findViewById(R.id.sbMusic)as SeekBar).progress=vm.pref.musicVolume
        (requireView().findViewById(R.id.cbNotifications)as CheckBox).isChecked=vm.pref.isNotificationEnabled
        layoutTitleText?.text = getString(R.string.account)
        requireView().findViewById<LinearLayout>(R.id.fragmentAccount1Tap).setOnClickListener {
        }
        requireView().findViewById<LinearLayout>(R.id.fragmentAccountLayoutPrivacy)
            .setOnClickListener {
                val url = resources.getString(R.string.privacy_policy_url)
                openUrl(url)
            }
        requireView().findViewById<LinearLayout>(R.id.fragmentAccountLayoutAbout).setOnClickListener {
            openUrl()
        }
        requireView().findViewById<LinearLayout>(R.id.fragmentAccountLayoutFAQ).setOnClickListener {
            val url = getString(R.string.faq_url)
            openUrl(url)
        }
        requireView().findViewById<LinearLayout>(R.id.fragmentAccountLayoutCustomerService)
            .setOnClickListener {
                navigateTo(CustomerServiceScreen())
            }
        requireView().findViewById<SeekBar>(R.id.sbMusic).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for every progress step, whether it comes from the user or from code, because
            // fromUser is not checked, so the preference updates during the drag rather than on
            // release.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                vm.pref.musicVolume=progress
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Log.d("0","0")
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Log.d("0","0")
            }

        })
        requireView().findViewById<CheckBox>(R.id.cbNotifications).setOnCheckedChangeListener { _, isChecked ->
            vm.pref.isNotificationEnabled=isChecked
        }
    }

}
