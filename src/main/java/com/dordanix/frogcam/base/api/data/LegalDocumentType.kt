/*
 * Names the three legal document kinds; toString returns each constant's own name string, matching
 * the JSON keys in LegalDocuments.
 */
package com.dordanix.frogcam.base.api.data

enum class LegalDocumentType(private val value: String) {
    COOKIES_POLICY("COOKIES_POLICY"),
    DATA_PRIVACY_STATEMENT("DATA_PRIVACY_STATEMENT"),
    TERMS_AND_CONDITIONS("TERMS_AND_CONDITIONS");

    override fun toString(): String {
        return value
    }
}
