/*
 * Supplies display texts for code verification; only the confirmation description may be null, and
 * one text is built from a phone number.
 */
package app.session.device

interface DeviceInfo {
    fun getPhoneNumberDescription(phoneNumber: String): String
    fun getIncorrectNumberAction(): String
    fun getNoCodeReceivedAction(): String
    fun getNoCodeReceivedDescription(): String
    fun getIncorrectNumberDescription(): String
    fun getConfirmationDescription(): String?
}
