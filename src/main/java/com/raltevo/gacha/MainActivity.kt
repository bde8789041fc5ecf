package com.raltevo.gacha

/**
 * Name of an extra; private, so visible only within this file.
 */
private const val EXTRA_SIGNOUT = "SIGNOUT"
