/*
 * Builds a file name from a creation date and optional suffixes.
 */
package com.evvoto.businesslogic.utilities.stream

import java.util.Date

interface FileNameFormatter {

    fun formatFileName(createdAt: Date, suffix: String?, fallbackSuffix: String?): String
}
