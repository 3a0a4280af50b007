/*
 * Checks bytes against a signature and returns a boolean, and it may throw IOException.
 */
package app.security.store

import java.io.IOException

interface BytesVerifier {

    @Throws(IOException::class)
    fun verify(data: ByteArray, signature: ByteArray): Boolean
}
