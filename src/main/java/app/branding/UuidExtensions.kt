/*
 * Replaces every case-insensitive version 1–5 UUID in the string with template.
 */
package app.branding

fun String.replaceUuid(template: String): String =
    replace(
        "(?i)[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}".toRegex(),
        template
    )
