/*
 * Immutable address identified by id, with an optional mobile phone number.
 */
package app.user

data class Address(val id: String,

                   val mobilePhoneNumber: String?)
