/*
 * Decodes each certificate's content bytes as UTF-8 text, keeping the array order.
 */
package app.certificate

fun Array<CertificateData>.certificateStrings(): List<String> = map { String(it.content) }
