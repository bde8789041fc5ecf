/*
 * Shows the settings screen: the signed-in user's name, an avatar image, and rows that navigate to
 * the profile, orders, shipping, account and invite screens, most of them logging an analytics
 * event first. The avatar comes from a gallery pick. Its file path is resolved through MediaStore,
 * saved in vm.pref.avatarPath and drawn again whenever the view is created. Sign-out resets
 * balances and wipes preferences except the video-ad position. It then notifies the attached
 * SignOutListener and routes to the auth options screen.
 */
package com.raltevo.gacha.settings

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.raltevo.gacha.settings.di.injectFeature

import de.hdodenhof.circleimageview.CircleImageView

import gacha.common.presentation.navigation.AccountScreen
import gacha.common.presentation.navigation.AuthOptionsScreen
import gacha.common.presentation.navigation.InviteFriendScreen
import gacha.common.presentation.navigation.MyOrdersScreen
import gacha.common.presentation.navigation.ProfileScreen
import gacha.common.presentation.navigation.ShippingAddressScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.navigation.v2.setUserLoggedIn
import gacha.common.presentation.navigation.v2.ScreenWithTopAndBottomBars
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.ui.toolbar.HasToolbar

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Request codes that route permission and gallery results back to onRequestPermissionsResult and
 * onActivityResult.
 */
private const val WRITE_REQUEST_CODE = 101
private const val RESULT_LOAD_IMAGE = 102

class SettingsFragment : BaseFrag<SettingsViewModel>(), HasToolbar, ScreenWithTopAndBottomBars {
  override val vm by viewModel<SettingsViewModel>()
  override var layoutId: Int = R.layout.fragment_settings
  /**
   * Set in onAttach from the parent fragment or activity, and cleared in onDetach so a detached
   * host is not notified.
   */
  private var listener: SignOutListener? = null
  /**
   * Only hold values across vm.pref.clear() inside clearCacheExceptVideoAds.
   */
  private var lastVideoTime: Long? = null
  private var currentVideoIndex: Int? = null
  override val toolbarColor: Int = R.color.settings_theme_color

  override fun onCreate(savedInstanceState: Bundle?) {
    injectFeature()
    super.onCreate(savedInstanceState)
    // On each back stack change, the fragment at index backStackEntryCount in the activity's list
    // is taken as the visible one. If it is a SettingsFragment, the name is refreshed. For
    // example, with 2 fragments and 1 entry, fragments[1] is checked.
    parentFragmentManager.addOnBackStackChangedListener {
        activity?.supportFragmentManager?.run {
            if (fragments.size > (backStackEntryCount ) && backStackEntryCount >= 0) {
                val activeFragment = fragments[backStackEntryCount]
                if (activeFragment?.javaClass?.simpleName.equals(SettingsFragment::class.java.simpleName, true)) {
                    setTextViewName()
                }
            }

        }
    }

  }

  override fun onStart(){
      super.onStart()
    // Re-reads the name from vm.pref on every start, not just once at view creation.
    setTextViewName()
    }
  override fun doOnViewCreated() {
    super.doOnViewCreated()
    // An empty avatarPath means no picture has been chosen, so the layout's default image stays.
    if (vm.pref.avatarPath.isNotEmpty()) setImage(vm.pref.avatarPath)
    requireView().findViewById<CircleImageView>(R.id.imageViewAvatar).setOnClickListener {
      // Asks for storage permission first. The gallery then opens from onRequestPermissionsResult
      // once permission is granted, or at once if it already was.
      if (ContextCompat.checkSelfPermission(requireContext(),
              Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
        makeRequest()
      } else openGallery()
    }
    requireView().findViewById<CircleImageView>(R.id.imageViewAvatar).isClickable = false
    requireView().findViewById<LinearLayout>(R.id.layoutProfileContainer).setOnClickListener {
      vm.logEvent("SETTINGS_PROFILE_TAPPED")
      navigateTo(ProfileScreen())
    }
    requireView().findViewById<LinearLayout>(R.id.layoutMyOrdersContainer).setOnClickListener {
      vm.logEvent("SETTINGS_ORDERS_TAPPED")
      navigateTo(MyOrdersScreen())
    }
    requireView().findViewById<LinearLayout>(R.id.layoutShippingAddressContainer).setOnClickListener {
      vm.logEvent("SETTINGS_SHIPPING_TAPPED")
      navigateTo(ShippingAddressScreen(fromSettings = true))
    }
    requireView().findViewById<LinearLayout>(R.id.layoutAccountContainer).setOnClickListener {
      vm.logEvent("SETTINGS_ACCOUNT_TAPPED")
      navigateTo(AccountScreen())
    }
    requireView().findViewById<LinearLayout>(R.id.layoutInviteFriendContainer).setOnClickListener {
        navigateTo(InviteFriendScreen())
    }
    requireView().findViewById<AppButton>(R.id.fragmentSettingsSignOut).setOnClickListener {
      // Diamonds go back to the welcome token count, or null when no metadata is cached. Points go
      // to 0 before the rest of the preferences are wiped.
      vm.pref.userDiamonds.value =  vm.pref.metadata?.welcomeTokens?.toInt()
      vm.pref.userPoints.value = 0
      vm.pref.appsFlyerId = null
      clearCacheExceptVideoAds()
      setUserLoggedIn(false)
      listener?.onSignOut()
      vm.logEvent("SETTINGS_LOG_OUT_TAPPED")
      vm.pref.unreadNotificationsExist.value = false
      navigateTo(AuthOptionsScreen(fromSignout = true))
    }
  }

  /**
   * Fills the placeholder with first and last name; a missing user passes null for both arguments.
   */
  private fun setTextViewName(){
      requireView().findViewById<AppTextView>(R.id.textViewName)!!.text = getString(
          R.string.settings_name_placeholder,
          vm.pref.user?.name, vm.pref.user?.lastName
      )
  }
  /**
   * Copies the video-ad index and last-video time out, clears all preferences, then writes back
   * only the values that were non-null.
   */
  private fun clearCacheExceptVideoAds() {
    currentVideoIndex = vm.pref.currentVideoIndex
    lastVideoTime = vm.pref.lastVideoTime
    vm.pref.clear()
    currentVideoIndex?.run {
      vm.pref.currentVideoIndex = this
    }
    lastVideoTime?.run {
      vm.pref.lastVideoTime = this
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    // Only a grant of the single requested permission opens the gallery. A denial, or a cancelled
    // request with empty results, does nothing.
    when (requestCode) {
      WRITE_REQUEST_CODE -> {
        if ((grantResults.isNotEmpty() && grantResults[0] ==
          PackageManager.PERMISSION_GRANTED)) {
          openGallery()
        }
      }
    }
  }

  companion object {
    const val TAG: String = "SETTINGS"
    fun newInstance(): SettingsFragment {
      return SettingsFragment()
    }
  }

  interface SignOutListener {
    fun onSignOut()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A parent fragment implementing SignOutListener wins over the activity; if neither implements
    // it, sign-out notifies nobody.
    listener = when (val parent = parentFragment) {
      is SignOutListener -> parent
      else -> activity as? SignOutListener
    }
  }

  override fun onDetach() {
    listener = null
    super.onDetach()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Handles only a successful pick that returned an intent. The picked content URI is turned
    // into a file path through the MediaStore DATA column.
    if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
      val picturePath: String?
      val uri = data.data
      val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
      val cursor = activity?.contentResolver?.query(uri!!, filePathColumn, null, null, null)
      // With no cursor or no row, picturePath stays null, so nothing is stored or shown.
      val hasRow = cursor?.moveToFirst() == true
      val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
       picturePath = if (hasRow) cursor?.getString(columnIndex!!) else null
      cursor?.close()
      if (picturePath != null) {
        vm.pref.avatarPath = picturePath
        setImage(picturePath)
      }
    }
  }

  /**
   * Decodes the whole file at full size on the calling thread; a path that cannot be decoded gives
   * a null bitmap.
   */
  private fun setImage(imagePath: String) {
    requireView().findViewById<CircleImageView>(R.id.imageViewAvatar).setImageBitmap(BitmapFactory.decodeFile(imagePath))
  }

  private fun makeRequest() {
    // Skipped when the fragment has no activity.
    activity?.let { ActivityCompat.requestPermissions(
      it,
      arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
      WRITE_REQUEST_CODE
    ) }
  }
  private fun openGallery(){
    // Picks from external images; the chosen item comes back to onActivityResult under
    // RESULT_LOAD_IMAGE.
    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    startActivityForResult(intent, RESULT_LOAD_IMAGE)
  }
}
