/*
 * Turns the numeric status codes used by the streamer into fixed English messages. Codes fall into
 * groups: 0 to 11 and 20 to 24 for internal and video-source errors, 100 to 105 for license
 * checks, 201 to 213 for RTMP connection and playback, then 300, 400, 401, 500, 501, 600 and 601
 * for MP4, seek, camera switching and metadata. Any other value, such as 12, 211 or a negative
 * code, yields "Unknown error", so the result is never null.
 */
package net.lanvarel.nanoStream.streamer;

public class ErrorMessages {
    /**
     * Pure lookup with no side effects, safe to call from any thread; each case assigns the text
     * and breaks, and the default guarantees descr is always assigned before return.
     */
    public static String describeError(int errorCode) {
        String descr;
        switch (errorCode) {
            // internal errors
            case 0:
                // Code 0 is a success status, so callers may pass any returned status here, not
                // only failures.
                descr = "Operation completed successfully";
                break;
            case 1:
                descr = "Library not initialized";
                break;
            case 2:
                descr = "Memory allocation failed";
                break;
            case 3:
                descr = "Memory allocation for RTMP Writer failed";
                break;
            case 4:
                descr = "Memory allocation for MP4 Writer failed";
                break;
            case 5:
                descr = "Memory allocation for RTMP Source failed";
                break;
            case 6:
                descr = "Sending data failed";
                break;
            case 7:
                descr = "Invalid argument in function";
                break;
            case 8:
                descr = "Requested media track not found";
                break;
            case 9:
                descr = "Request timed out";
                break;
            case 10:
                descr = "Request failed due to an invalid state";
                break;
            case 11:
                descr = "Out of Memory!";
                break;
            // Codes 12 through 19 have no case and fall to the default message.
            case 20:
                descr = "Device doesn't support a second camera.";
                break;
            case 21:
                descr = "Failed to set VideoSource, Video Format not supported.";
                break;
            case 22:
                descr = "Failed to set VideoSource, VideoFormat is null";
                break;
            case 23:
                descr = "Failed to configure video encoder";
                break;
            case 24:
                descr = "Failed to start video encoder";
                break;

            // licensing errors
            case 100:
                descr = "License check failed - License invalid";
                break;
            case 101:
                descr = "License check failed - License does not include feature RTMP Writer";
                break;
            case 102:
                descr = "License check failed - License does not include feature MP4 Writer";
                break;
            case 103:
                descr = "License chack failed - License does not include feature RTMP Source";
                break;
            case 104:
                descr = "License check failed - License expired";
                break;
            case 105:
                descr = "License check failed - Server URL not permitted";
                break;

            // RTMP errors
            case 201:
                descr = "TCP connect failed";
                break;
            // 202 falls through to 203, so both report the same RTMP connect failure text.
            case 202:
            case 203:
                descr = "RTMP connect failed";
                break;
            case 204:
                descr = "RTMP authentication failed";
                break;
            case 205:
                descr = "Invalid application part of streaming url";
                break;
            case 206:
                descr = "Stream to play not found";
                break;
            case 207:
                descr = "Stream playback completed";
                break;
            case 208:
                descr = "Stream seek";
                break;
            case 209:
                descr = "Stream pause";
                break;
            case 210:
                descr = "RTMP secure streaming is not available";
                break;
            // 211 has no case of its own and returns "Unknown error".
            case 212:
                descr = "RTMPS Certificate error";
                break;
            case 213:
                descr = "RTMPS Hostanem Error";
                break;

            // These later groups each hold one or two codes; unlisted codes within the same
            // hundred also fall to the default.
            case 300:
                descr = "Failed to initialize MP4 Writer";
                break;
            case 400:
                descr = "RTMP seek not available.";
                break;
            case 401:
                descr = "RTMP seek failed.";
                break;
            case 500:
                descr = "On the fly camera switching is not supported for the current resolution";
                break;
            case 501:
                descr = "On the fly camera switching is not supported for the current video source";
                break;

            case 600:
                descr = "Send MetaData failed!";
                break;
            case 601:
                descr = "Send RTMP MetaData invalid Json Argument.";
                break;

            // Catches every unlisted code, so adding a new code needs its own case before this
            // line to get a specific message.
            default:
                descr = "Unknown error";
        }
        return descr;
    }
}
