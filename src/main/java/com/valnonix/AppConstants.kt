package com.valnonix

object AppConstants {
    /** Whether the user agreed to personalised ads. */
    const val AD_CONSENT = false
}
