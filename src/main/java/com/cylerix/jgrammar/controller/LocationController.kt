/*
 * Tests the country code reported by DeviceUtils against a fixed list of two-letter codes, and
 * exposes that list to callers.
 */
package com.cylerix.jgrammar.controller

import android.content.Context
import com.cylerix.jporolibs.util.DeviceUtils

/**
 * Checks whether the device's country is in a list of high living standard countries.
 */

class LocationController {

	companion object {
		private val HighLivingStandardsContry = listOf(
				"AU",
				"BE",
				"CA",
				"HR",
				"CZ",
				"DK",
				"FI",
				"FR",
				"DE",
				"GR",
				"GL",
				"HK",
				"HU",
				"IS",
				"IE",
				"IT",
				"JP",
				"LI",
				"LU",
				"MO",
				"NL",
				"NZ",
				"NO",
				"PL",
				"PT",
				"QA",
				"RU",
				"RS",
				"SG",
				"SI",
				"KR",
				"ES",
				"SE",
				"CH",
				"TW",
				"TR",
				"GB",
				"US"
		)

		/**
		 * Upper-cases the reported code before the lookup, so "jp" matches "JP"; a null country
		 * skips the check and returns false.
		 */
		fun isHighLivingStandards(context: Context): Boolean {
			DeviceUtils.getCountry(context)?.let {
				if (HighLivingStandardsContry.indexOf(it.toUpperCase()) >= 0) {
					return true
				}
			}
			return false
		}

		/**
		 * Returns the list held by the companion object itself.
		 */
		fun getHighLivingStandardsContry(): List<String>{
			return HighLivingStandardsContry
		}
	}

}
