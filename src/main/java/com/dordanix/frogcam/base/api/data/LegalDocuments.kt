/*
 * Groups the three legal documents under the JSON keys that LegalDocumentType names, and reports
 * which ones still await acceptance; a missing document counts as accepted in both checks.
 */
package com.dordanix.frogcam.base.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LegalDocuments(
    @SerializedName("COOKIES_POLICY")
    val cookiesPolicy: LegalDocument ? = null,
    @SerializedName("DATA_PRIVACY_STATEMENT")
    val dataPrivacyStatement: LegalDocument ? = null,
    @SerializedName("TERMS_AND_CONDITIONS")
    val termsAndConditions: LegalDocument ? = null
) : Serializable {
    /**
     * Adds each present document whose acceptedLatest is false, in cookies, privacy, terms order;
     * e.g. when only the terms are unaccepted the result is [TERMS_AND_CONDITIONS].
     */
    fun getUnacceptedDocuments(): List<LegalDocumentType> {
        val res = mutableListOf<LegalDocumentType>()
        if (cookiesPolicy != null && !cookiesPolicy.acceptedLatest) {
            res.add(LegalDocumentType.COOKIES_POLICY)
        }
        if (dataPrivacyStatement != null && !dataPrivacyStatement.acceptedLatest) {
            res.add(LegalDocumentType.DATA_PRIVACY_STATEMENT)
        }
        if (termsAndConditions != null && !termsAndConditions.acceptedLatest) {
            res.add(LegalDocumentType.TERMS_AND_CONDITIONS)
        }
        return res
    }

    /**
     * Runs the same checks and stops at the first failure, so this is true exactly when
     * getUnacceptedDocuments() is empty, including when all three are null.
     */
    val isAllAccepted: Boolean
        get() {
            if (cookiesPolicy != null && !cookiesPolicy.acceptedLatest) {
                return false
            }
            if (dataPrivacyStatement != null && !dataPrivacyStatement.acceptedLatest ) {
                return false
            }
            if (termsAndConditions != null && !termsAndConditions.acceptedLatest) {
                return false
            }
            return true
        }
}
