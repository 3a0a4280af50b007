package app.config

/**
 * Push notification (SNS) endpoint names.
 */
data class SNSConfiguration(

        val android: String?)
