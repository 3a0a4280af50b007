package app.user

/**
 * Account object belonging to the current user.
 */
data class Account(val user: User,

                   var isNewsletterSubscribed: Boolean,

                   val invoiceAddress: Address?)
