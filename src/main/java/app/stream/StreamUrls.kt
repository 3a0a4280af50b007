/*
 * Holds the URLs of a live stream, read by Gson from the JSON keys rtmp, rtmps, https, http, talk
 * and preview. Any of these may be absent. The preview URL is URL-decoded each time it is
 * requested, and the stream UUID is cut out of that decoded preview.
 */
package app.stream

import com.google.gson.annotations.SerializedName
import org.apache.commons.lang3.StringUtils
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Different urls associated with a live stream.
 */
data class StreamUrls(@SerializedName("rtmp") private val rtmpUrl: String? = null,

                      @SerializedName("rtmps") val rtmpsUrl: String? = null,

                      @SerializedName("https") val httpsUrl: String? = null,

                      @SerializedName("http") private val httpUrl: String? = null,

                      @SerializedName("talk") val talkUrl: String? = null,

                      @SerializedName("preview") private val preview: String? = null) : Serializable {

    /** Utility method to provide URL decoding and nil safety. */
    fun getPreviewUrl(): String? {
        // Returns null when preview is absent or when decoding throws; the returns inside let exit
        // getPreviewUrl itself.
        return preview?.let {
            try {
                return URLDecoder.decode(it, "UTF-8")
            } catch (exception: UnsupportedEncodingException) {
                return null
            }
        }
    }

    /**
     * Takes the text between the first "uuid=" and the following "&" in the decoded preview, so
     * "a?uuid=42&b=1" gives "42". If either marker is missing, substringBetween returns null and
     * the whole decoded preview is returned instead, so "a?uuid=42" stays "a?uuid=42".
     */
    fun getStreamUuid() = StringUtils.substringBetween(getPreviewUrl(), "uuid=", "&") ?: getPreviewUrl()
}
