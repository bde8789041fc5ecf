/*
 * Throwable whose message is the localized login-failed string, looked up when the object is
 * constructed.
 */
package com.raltevo.gacha.core.extension

import com.raltevo.gacha.R
import com.meldavik.android.common.util.SHResources

class LoginFailedThrowable :
    Throwable(SHResources.getString(R.string.authorization_error_login_failed))
