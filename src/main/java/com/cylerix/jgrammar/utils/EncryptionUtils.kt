/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of the given
 * key and IV strings.
 */
package com.cylerix.jgrammar.utils

import android.text.TextUtils
import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptionUtils {

    companion object {
        fun decrypt(key: String, initVector: String, encrypted: String?): String {
            // Null or empty input returns an empty string without touching the cipher.
            if (TextUtils.isEmpty(encrypted)) {
                return ""
            }
            try {

                val iv = IvParameterSpec(initVector.toByteArray(Charset.forName("UTF-8")))
                // The key's UTF-8 bytes must be 16, 24 or 32 long and the IV's 16, or init throws
                // and the catch returns an empty string.
                val skeySpec = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "AES")

                val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)

                val original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))
                return original.toString(Charsets.UTF_8)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return ""
        }
    }
}
