/*
 * Shows a screen where the user gets an invitation link, then copies it to the clipboard or shares
 * it through the system chooser. The fragment loads its own Koin module in onCreate and unloads it
 * in onDestroy, so the view model definition exists only while the fragment does. Once the view is
 * set up, it asks the view model to build a link from an AppsFlyer generator. It observes
 * linkChannel to show the link and enable both actions, and it records each copy or share with
 * AppsFlyer.
 */
package com.raltevo.gacha.settings.invite_friend

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import com.appsflyer.share.ShareInviteHelper
import com.raltevo.gacha.settings.R
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import kotlinx.android.synthetic.main.fragment_invite_friend.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.core.module.Module

/**
 * The module parameter defaults to inviteFriendModule, and that same instance is both loaded and
 * unloaded, so another module can be passed in its place.
 */
class InviteFriendFragment(private val module: Module = inviteFriendModule) : BaseTitleFrag<InviteFriendViewModel>(), HasToolbar, FullScreen {

    override var layoutId: Int = R.layout.fragment_invite_friend
    override val toolbarColor: Int = R.color.settings_theme_color
    override val vm: InviteFriendViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs ahead of super.onCreate so the definition is registered before vm, a lazy Koin
        // lookup, can first be read.
        loadKoinModules(module)
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        layoutTitleText?.text = getString(R.string.refer_a_friend)
        vm.linkChannel.observe(viewLifecycleOwner, Observer {
            invitationLinkTextView.text = it
            // Both click handlers read linkChannel.value, so enabling them here ties the actions
            // to a link having arrived.
            shareInvitationLinkButton.isEnabled = true
            copyInvitationLinkTextView.isEnabled = true
        })
        // Without an attached context no link is requested, and the text and buttons are left
        // untouched.
        context?.run {
            vm.generateInvitationLink(ShareInviteHelper.generateInviteUrl(this), this)
        }
        copyInvitationLinkTextView.setOnClickListener {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(getString(R.string.invitation_link), vm.linkChannel.value)
            clipboard?.setPrimaryClip(clip)
            toast(getString(R.string.invitation_copied), Toast.LENGTH_SHORT)
            trackInvitation()
        }

        shareInvitationLinkButton.setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_message, vm.linkChannel.value))
                putExtra(Intent.EXTRA_TITLE, getString(R.string.invitation_link))
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation_link))
                type = "text/plain"
            }
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_invitation_using)))
            trackInvitation()
        }
    }

    /**
     * Records the invite on the fixed appsFlyerChannel, passing null in place of extra event
     * parameters.
     */
    private fun trackInvitation() = ShareInviteHelper.trackInvite(
            context,
            appsFlyerChannel,
            null
    )

    override fun onDestroy() {
        // This removes the module instance that onCreate loaded, before the base class finishes
        // its own teardown.
        unloadKoinModules(module)
        super.onDestroy()
    }
}
