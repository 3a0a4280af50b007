package com.dordanix.frogcam.streaming.motion;

/**
 * Static helpers that measure the change between two frames and classify a frame's brightness; the
 * motion handler uses them for motion and auto-flash decisions.
 */
public class FrameAnalyzer {
    public static double frameDifferenceRatio(byte[] prev, byte[] curr, int width, int height,
                                              int pixelDiffThreshold,
                                              int sampleModulus) {
        long changed = 0;
        int totalPixels = width * height;

        // Compares only every sampleModulus-th byte of the first width*height bytes. A sample
        // counts when it differs by at least pixelDiffThreshold, or by any amount when that is
        // zero or less. For 640x480 with modulus 8 there are 38400 samples, so 3840 changed gives
        // 0.1.
        for (int i = 0; i < totalPixels; i += sampleModulus) {
            int a = prev[i] & 0xff;
            int b = curr[i] & 0xff;
            if (a != b) {
                if (pixelDiffThreshold > 0) {
                    int diff = Math.abs(a - b);
                    if (diff >= pixelDiffThreshold) changed++;
                } else {
                    changed++;
                }
            }
        }

        return (double) changed / (double) (totalPixels / sampleModulus);
    }

    public static int classifyLighting(byte[] data) {
        int dark = 0, bright = 0;
        for (byte b : data) {
            int l = b & 0xff; // Get luma value
            // After subtracting 16, raw 16–86 counts as dark and raw 116–255 as bright; other
            // values count as neither, and dark is checked before bright.
            l = l - 16;
            if (l >= 0 && l <= 70) {
                dark++;
            } else if (l >= 100 && l <= 255) {
                bright++;
            }
        }
        float fc = data.length;
        float darkPixelRatio = dark / fc;
        float brightPixelRatio = bright / fc;
        // Consider it as dark only if 60+% of luma values are in the dark zone
        final int DARK_STATE = 0;
        final int BRIGHT_STATE = 1;
        final int NORMAL_STATE = 2;
        if (darkPixelRatio >= 0.60f) {
            return DARK_STATE;
        }

        // Consider it as flash only if 80+% of luma values are in the bright zone
        if (brightPixelRatio >= 0.80f) {
            return BRIGHT_STATE;
        }
        return NORMAL_STATE;
    }
}
