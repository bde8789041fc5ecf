package com.raltevo.gacha.feature.address

private const val SHOP_THEME_INDEX = 2
