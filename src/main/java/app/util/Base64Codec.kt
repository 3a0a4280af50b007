package app.util

import android.util.Base64
import app.model.CryptoCodec

/**
 * Encodes and decodes Strings and Byte Arrays using Base64
 */
object Base64Codec : CryptoCodec {

    /**
     * Base64.decode throws IllegalArgumentException when the input is not valid Base64.
     */
    override fun encrypt(input: ByteArray): ByteArray = Base64.decode(input, Base64.NO_WRAP)

    override fun decryptToString(input: ByteArray): String = Base64.encodeToString(input, Base64.NO_WRAP)

    override fun encodeString(input: String): ByteArray = Base64.decode(input, Base64.NO_WRAP)
}
