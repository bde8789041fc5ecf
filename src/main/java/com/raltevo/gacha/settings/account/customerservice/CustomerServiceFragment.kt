/*
 * Shows the customer service screen: it sets the title, wires the email button and displays the
 * installed app's version. injectFeature is called before super.onCreate, ahead of the lazily
 * resolved vm. Tapping the button builds a SENDTO intent addressed to supportEmail and starts it
 * only when some installed activity can handle it, so the screen does not crash on devices without
 * a mail app.
 */
package com.raltevo.gacha.settings.account.customerservice

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.raltevo.gacha.settings.R
import com.raltevo.gacha.settings.di.injectFeature
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import org.koin.android.viewmodel.ext.android.viewModel

class CustomerServiceFragment : BaseTitleFrag<CustomerServiceViewModel>(), HasToolbar, ScreenWithTopBar {

  override val toolbarColor: Int = R.color.settings_theme_color
  override val vm: CustomerServiceViewModel by viewModel()
  override var layoutId: Int = R.layout.fragment_customer_service

  override fun onCreate(savedInstanceState: Bundle?) {
    injectFeature()
    super.onCreate(savedInstanceState)
  }

  override fun doOnViewCreated() {
    super.doOnViewCreated()
    layoutTitleText?.text = getString(R.string.customer_service)
    val customerServiceEmailBtn = requireView().findViewById<MaterialButton>(R.id.emailUsBtn)
    customerServiceEmailBtn.setOnClickListener { sendEmailToSupport() }

    val versionTxt = requireView().findViewById<TextView>(R.id.version_textview)

    versionTxt.text = getVersionNumber()
  }
  /**
   * Builds text such as "v1.2.0(42)" from versionName and the version code, and returns null when
   * the fragment has no activity or the package lookup throws.
   */
  private fun getVersionNumber(): String? {
    var text : String? = null
    try {
      val activity = activity ?: return null
      val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
      // longVersionCode exists only from API 28, so older devices fall back to the int versionCode
      // and the value is typed as Any.
      val versionCode: Any = if (Build.VERSION.SDK_INT >= 28) {
        packageInfo.longVersionCode
      } else {
        packageInfo.versionCode
      }
      text = "v${packageInfo.versionName}($versionCode)"
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }
    return text
  }
  private fun sendEmailToSupport() {
    val intent = sendEmailIntent()
    if (resolveIntent(intent)) startActivity(intent)
  }

  private fun sendEmailIntent(): Intent {
    val intent = Intent(Intent.ACTION_SENDTO)
    // A mailto: URI with ACTION_SENDTO narrows the handlers to email apps, and EXTRA_EMAIL expects
    // an array of recipients.
    intent.data = Uri.parse("mailto:")
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
    return intent
  }

  /**
   * Returns false when the fragment is detached or no app resolves the intent, so
   * sendEmailToSupport skips startActivity.
   */
  private fun resolveIntent(intent: Intent) =
      activity != null && intent.resolveActivity(requireActivity().packageManager) != null
}
