/*
 * Holds a certificate with its alias, raw content bytes and a signature that may be set later. The
 * generated data-class equality would compare the arrays by reference, so equals and hashCode are
 * overridden to compare their contents, over the same four fields.
 */
package app.certificate

import java.security.cert.Certificate

data class CertificateData(val certificate: Certificate,

                           val alias: String,

                           val content: ByteArray,

                           var signature: ByteArray? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CertificateData

        if (certificate != other.certificate) return false
        if (alias != other.alias) return false
        // The arrays are compared by content, so two separately read copies of the same bytes are
        // equal.
        if (!content.contentEquals(other.content)) return false
        val ownSignature = signature
        val otherSignature = other.signature
        // Two null signatures count as equal; a null against a non-null signature does not.
        if (ownSignature != null) {
            if (otherSignature == null) return false
            if (!ownSignature.contentEquals(otherSignature)) return false
        } else if (otherSignature != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = certificate.hashCode()
        result = 31 * result + alias.hashCode()
        result = 31 * result + content.contentHashCode()
        // A missing signature adds 0, consistent with equals treating two nulls as equal.
        result = 31 * result + (signature?.contentHashCode() ?: 0)
        return result
    }
}
