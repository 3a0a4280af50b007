/*
 * Pairs a frame's raw bytes in a ByteBuffer with its timestamp.
 */
package feature.streaming.recorder

import java.nio.ByteBuffer

data class VideoFrame(val data: ByteBuffer, val timestamp: Long)
