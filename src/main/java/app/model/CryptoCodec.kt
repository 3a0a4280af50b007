/*
 * Declares byte encryption, decryption into text, and string-to-bytes encoding for
 * implementations.
 */
package app.model

interface CryptoCodec {

    fun decryptToString(data: ByteArray): String

    fun encrypt(data: ByteArray): ByteArray

    fun encodeString(value: String): ByteArray
}
