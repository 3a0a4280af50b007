/*
 * Supplies title, subtitle and message text, each chosen from the given BuildEnvironment value.
 */
package app.model

import app.config.environment.BuildEnvironment

interface PathResolver {

    fun getTitle(environment: BuildEnvironment): String

    fun getSubtitle(environment: BuildEnvironment): String

    fun getMessage(environment: BuildEnvironment): String
}
