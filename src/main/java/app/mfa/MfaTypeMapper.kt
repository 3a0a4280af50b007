/*
 * Converts one to one, constant by constant, between the verification layer's MfaType and this
 * package's wire MfaType. Both when expressions are exhaustive, so a constant added to either enum
 * fails compilation here until it is mapped.
 */
package app.mfa

import api.retrofit.mapping.Mapper
import app.verification.MfaType as VerificationMfaType

internal class MfaTypeMapper : Mapper<VerificationMfaType, MfaType> {
    override fun mapTo(entity: VerificationMfaType): MfaType = when (entity) {
        VerificationMfaType.NONE -> MfaType.NONE
        VerificationMfaType.SMS -> MfaType.SMS
    }

    override fun mapFrom(entity: MfaType): VerificationMfaType = when (entity) {
        MfaType.NONE -> VerificationMfaType.NONE
        MfaType.SMS -> VerificationMfaType.SMS
    }
}
