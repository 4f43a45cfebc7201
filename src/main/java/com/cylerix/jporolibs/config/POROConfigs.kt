/*
 * Builds the server URLs for file and image downloads from one endpoint. The endpoint is the
 * poro.endpoint property when set, or else one of two fixed servers chosen by device country, and
 * switchEndpoint can swap that choice at run time.
 */
package com.cylerix.jporolibs.config

import android.content.Context
import com.cylerix.jporolibs.util.DeviceUtils

class POROConfigs {
    companion object {
        private const val ENDPOINT_US = "http://203.0.113.10:3000"
        private const val ENDPOINT_VN = "http://vn.api.example"
        private var isSwitch = false

        fun getFileDownloadUrl(context: Context, fileId: String): String {
            return getEndpoint(context) + "/api/v1/mobile/file/get/?token=" + fileId
        }

        fun getEndpoint(context: Context): String {
            // A run on another server sets poro.endpoint instead of the fixed addresses.
            System.getProperty("poro.endpoint")?.let { return it }
            val country = DeviceUtils.getCountry(context)
            // An unknown (null) country counts as "vn".
            var isVN = country == null || country == "vn"
            // The flag is shared by all callers: with country "us" the US endpoint is used until
            // one switchEndpoint call, then the VN one.
            if (isSwitch) {
                isVN = !isVN
            }
            return if (isVN) ENDPOINT_VN else ENDPOINT_US
        }

        fun getImageUrl(context: Context, imageId: String): String {
            return getEndpoint(context) + "/api/v1/mobile/file/get/?token=" + imageId + "&density=" + DeviceUtils.getDensityName(context)
        }

        fun switchEndpoint() {
            isSwitch = !isSwitch
        }
    }
}
