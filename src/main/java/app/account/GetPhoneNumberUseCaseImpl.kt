/*
 * Picks one phone number from the account fetched by GetAccountUseCase. The MFA number comes
 * first, then the invoice mobile number, and otherwise the result is empty. An empty account
 * result stays empty.
 */
package app.account

import app.user.Account
import app.verification.MfaType
import io.reactivex.Maybe
import io.reactivex.functions.Function

class GetPhoneNumberUseCaseImpl(private val getAccountUseCase: GetAccountUseCase) : GetPhoneNumberUseCase {

    override fun get(): Maybe<String> = getAccountUseCase.get().flatMap(PhoneNumberMapper)

    private object PhoneNumberMapper : Function<Account, Maybe<String>> {

        override fun apply(account: Account): Maybe<String> {
            val user = account.user
            // The MFA number is used only when MFA is on and the number is set. If the MFA type is
            // not NONE but the number is null, the code falls through to the invoice address.
            if (user.mfaType != MfaType.NONE) {
                val mfaPhoneNumber = user.mfaPhoneNumber
                if (mfaPhoneNumber != null) {
                    return Maybe.just(mfaPhoneNumber)
                }
            }
            // A missing invoice address and a missing mobile number both give null here, which
            // leads to Maybe.empty.
            val phoneNumber = account.invoiceAddress?.mobilePhoneNumber
            return phoneNumber?.let { Maybe.just(it) } ?: Maybe.empty<String>()
        }
    }
}
