package com.meldavik.android.common.mvp
