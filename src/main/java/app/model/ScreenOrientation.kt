/*
 * Lists four screen orientations: portrait, landscape and their reversed variants.
 */
package app.model

enum class ScreenOrientation {
    PORTRAIT,
    LANDSCAPE,
    REVERSE_PORTRAIT,
    REVERSE_LANDSCAPE,

    ;
}
