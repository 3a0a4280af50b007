package net.dortavo.rtmp.jni;

import net.lanvarel.nanoStream.streamer.Logger;

/**
 * Thin JNI wrapper. All work is done in the RTMPStream native library, which is loaded once when
 * this class is first initialized.
 */
public class BandwidthCheckNative {
    /*
     * Load the native libs
     */
    static {
        try {
            // RTMPSource and RTMPStream load the same library. A repeated load of the same library
            // in the same class loader is ignored.
            System.loadLibrary("RTMPStream");
        } catch (Exception ex) {
            Logger.logWithThrowable(Logger.LogLevel.ERROR, "nanoStream_libs", "Failed to load native libs", ex);
        }
    }

    //Native functions 
    /**
     * Run a bandwidth check
     *
     * @param connectTimeout connectTimeout
     * @param transmitDuration transmitDuration
     * @param packetSize packetSize
     * @param urlApp urlApp
     * @param urlStream urlStream
     * @param total total
     * @param aim aim
     * @param token token
     * @param userAgent userAgent
     * @return the result of the check
     */
    public native Object RunBandwidthCheck(
            int connectTimeout,
            int transmitDuration,
            int packetSize,
            String urlApp,
            String urlStream,
            int total,
            int aim,
            String token,
            String userAgent);

    /**
     * Aborts the bandwidth check
     */
    public native void Abort();

    /**
     * Forces the bandwidth check to stop
     */
    public native void ForceStop();
}
