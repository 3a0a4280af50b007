/*
 * Wraps the SNSConfiguration that holds the Android push endpoint name.
 */
package app.config

data class AppConfiguration(

        val endpointNames: SNSConfiguration)
