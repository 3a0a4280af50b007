package net.lanvarel.nanoStream.streamer;

public class AdaptiveConfig {
    /**
     * Configuration options for the AdaptiveBitrateController class
     */
    private final BitrateAdaptationMode adapter;
    private final int minBitrate;
    private int maxBitrate;
    private final int thresholdPercent;
    private final int frameRate;
    private boolean adaptive = false;


    public enum BitrateAdaptationMode {
        DISABLED(0),                                 ///< Adaptation disabled.
        QUALITY_DEGRADE(1),                          ///< Quality degrade.
        FRAME_DROP(2),                               ///< Frame drop.
        QUALITY_DEGRADE_AND_FRAME_DROP(3);           ///< Quality degrade and frame drop.

        /**
         * toString goes by this code, not the constant name, so codes 0 to 3 must stay in step
         * with the switch.
         */
        private int c;

        BitrateAdaptationMode(int c) {
            this.c = c;
        }

        @Override
        public final String toString() {
            switch(c) {
                case 0: return "disabled";
                case 1: return "quality degrade";
                case 2: return "frame drop";
                case 3: return "quality degrade and frame drop";
                default:return "unknown";
            }
        }
    }

    /**
     * Constructor of the AdaptiveConfig class
     * @params see constructor for explanation of values
     */
    public AdaptiveConfig(BitrateAdaptationMode adapter) {
        // Defaults: minimum 50,000 bps, maximum 2,000,000 bps, threshold 50%, 5 fps, not adaptive.
        this(adapter, 50000, 2000000, 50, 5);
    }

    /**
     * Get threshold percentage used to flag a capped bitrate.
     */
    public int getThresholdPercent() {
        return thresholdPercent;
    }

    /**
     * Get maximum bitrate.
     */
    public int getMaxBitrate() {
        return maxBitrate;
    }

    /**
     * Sets maximum bitrate
     * @param maxBitrate new maximum bitrate value
     */
    public void setMaxBitrate(int maxBitrate) {
        // Unlike the constructor, this does not check against minBitrate.
        this.maxBitrate = maxBitrate;
    }

    /**
     * Get minimum bitrate.
     */
    public int getMinBitrate() {
        return minBitrate;
    }

    /**
     * Get default frame rate.
     */
    public int getFrameRate() {
        return frameRate;
    }

    /**
     * Get bitrate adaptation mode
     */
    public BitrateAdaptationMode getAdapter() {
        return adapter;
    }

    /**
     * Is this an configuration for adaptive bitrate control?
     * @return true if adaptive is used, false if not
     */
    public boolean isAdaptive() {
        return adaptive;
    }

    /**
     * Creates an AdaptiveConfig instance with the given values
     * @param adapter               BitRateAdaptationMode
     * @param minBitrate            Minimum bitrate in bps.
     * @param maxBitrate            Maximum bitrate in bps.
     * @param thresholdPercent      Threshold for max bitrate.
     * @param frameRate             Desired frame rate.
     */
    public AdaptiveConfig(BitrateAdaptationMode adapter, int minBitrate, int maxBitrate, int thresholdPercent, int frameRate) {

        // Out-of-range values are replaced, not rejected. A minimum outside 50,000 to 2,000,000
        // becomes 50,000. A maximum below the minimum is raised to it. A threshold outside 0 to
        // 100 becomes 50, and a frame rate outside 5 to 60 becomes 5.
        if (minBitrate < 50000 || minBitrate > 2000000) {
            minBitrate = 50000;
        }

        // The maximum has no upper bound.
        if (maxBitrate < minBitrate) {
            maxBitrate = minBitrate;
        }

        if (thresholdPercent < 0 || thresholdPercent > 100) {
            thresholdPercent = 50;
        }

        if (frameRate < 5 || frameRate > 60) {
            frameRate = 5;
        }

        // check all given parameters
        if (minBitrate < 50000 || minBitrate > 10000000
                || thresholdPercent < 0 || thresholdPercent > 100
                || frameRate < 5 || frameRate > 60) {
            throw new IllegalArgumentException();
        }

        // The adapter is stored as given, including null.
        this.adapter = adapter;
        this.minBitrate = minBitrate;
        this.maxBitrate = maxBitrate;
        this.thresholdPercent = thresholdPercent;
        this.frameRate = frameRate;
    }

    /**
     * Creates an AdaptiveConfig instance with the given values
     * @param adapter               BitRateAdaptationMode
     * @param minBitrate            Minimum bitrate in bps.
     * @param maxBitrate            Maximum bitrate in bps.
     * @param thresholdPercent      Threshold for max bitrate.
     * @param frameRate             Desired frame rate.
     * @param adaptive              Adaptive flag.
     */
    public AdaptiveConfig(net.lanvarel.nanoStream.streamer.AdaptiveConfig.BitrateAdaptationMode adapter, int minBitrate, int maxBitrate, int thresholdPercent, int frameRate, boolean adaptive) {
        this(adapter, minBitrate, maxBitrate, thresholdPercent, frameRate);
        // adaptive is set only here; the other constructors leave it false.
        this.adaptive = adaptive;
    }

}
