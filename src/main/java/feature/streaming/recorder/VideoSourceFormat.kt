/*
 * Holds a video source's width and height as an immutable value pair.
 */
package feature.streaming.recorder

data class VideoSourceFormat(val width: Int, val height: Int)
