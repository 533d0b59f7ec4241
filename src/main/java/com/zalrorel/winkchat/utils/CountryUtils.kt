package com.zalrorel.winkchat.utils

import android.content.Context
import java.util.Locale

/**
 * Country names for ISO country codes.
 */
object CountryUtils {

    /**
     * The name of the country in the language the app shows, or null for an empty code.
     */
    @JvmStatic
    fun getCountryText(context: Context?, code: String?): String? {
        if (code.isNullOrEmpty()) return null
        val locale = context?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()
        return Locale("", code).getDisplayCountry(locale)
    }
}
