/*
 * Checks that data carries a valid SHA256withRSA signature made with the embedded RSA public key.
 * verify rejects empty input at once, then rebuilds the key and runs the check.
 */
package app.certificates

import android.util.Base64
import app.security.store.BytesVerifier as SignatureVerifier
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

class SignatureVerifierImpl : SignatureVerifier {

  private companion object {
    /**
     * A getter, so the parts are joined on every access and each verify call builds a new
     * PublicKey.
     */
    private val encodedPublicKey: String
      get() =
        arrayOf(
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzfF95pHHERiwd+JOqqla",
            "o14c0TIzXHBgWlpwjGF7UlvZQHn4Iq0b2bfcDJzNupWiaW+pfwTXnU+P23HOv0Xx",
            "Kj4pGq6TLtAqiqpE+8jpVLivFhm+/4em013h8ZrU68vWYxzjFxAg+504GfPvm//U",
            "J2iz/PT0XWV82dabxYoNAN7D+Bk6nf3RRw6ymTwL02In3J77dcg/zQkh6nqsXJ8S",
            "5bjhsJP3hkLzLpvw+EeOiQBeJJK3igDuvJJhvSQL+2mwSTTk8iENOQlMYpcxB77R",
            "ihHi1cYztEWqZ398W2OPi/RQJLTUYZEh22GcpKK5SVdkwdvyXE0wb54rfzSDTL/9",
            "yQIDAQAB",
          )
          .joinToString(separator = "")
  }

  /**
   * @param data server data
   * @param signature signature of server data
   */
  override fun verify(data: ByteArray, signature: ByteArray): Boolean {
    // Returns false without building a key.
    if (data.isEmpty() || signature.isEmpty()) {
      return false
    }
    val publicKey = generatePublicKey(encodedPublicKey)
    return verifySignature(publicKey, data, signature)
  }

  private fun generatePublicKey(encodedPublicKeyBase64: String): PublicKey {
    return try {
      // Decoded without line wrapping, then read as an X.509-encoded public key.
      val decodedKey = Base64.decode(encodedPublicKeyBase64, Base64.NO_WRAP)
      val keyFactory = KeyFactory.getInstance("RSA")
      keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
    } catch (e: NoSuchAlgorithmException) {
      // A missing algorithm is rethrown unchecked; an unreadable key becomes IOException, which
      // Kotlin callers need not declare.
      throw RuntimeException(e)
    } catch (e: InvalidKeySpecException) {
      throw IOException("Invalid key specification: $e")
    }
  }

  private fun verifySignature(
    publicKey: PublicKey,
    data: ByteArray,
    signature: ByteArray,
  ): Boolean {
    return try {
      val signer = Signature.getInstance("SHA256withRSA")
      signer.initVerify(publicKey)
      signer.update(data)
      signer.verify(signature)
    } catch (e: NoSuchAlgorithmException) {
      throw RuntimeException(e)
    } catch (e: InvalidKeyException) {
      false
    } catch (e: SignatureException) {
      false
    }
  }
}
