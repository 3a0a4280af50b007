/*
 * Builds a file name from a creation date, formatted in the given locale and time zone, with an
 * optional underscore and suffix after it.
 */
package app.files

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FileNameFormatter(
    private val locale : Locale = Locale.getDefault(),
    private val timeZone: TimeZone = TimeZone.getDefault()
) : com.evvoto.businesslogic.utilities.stream.FileNameFormatter {
    override fun formatFileName(createdAt: Date, suffix: String?, fallbackSuffix: String?): String {
        val dateTimeFormat = SimpleDateFormat("yyyy-MMM-dd_HH-mm-ss", locale)
        dateTimeFormat.timeZone = timeZone
        var fileName = dateTimeFormat.format(createdAt)

        // suffix wins when both are set, and fallbackSuffix is used only when suffix is null. With
        // both null the name is just the timestamp.
        when {
            suffix != null -> fileName += "_$suffix"
            fallbackSuffix != null -> fileName += "_$fallbackSuffix"
        }

        return fileName
    }
}
