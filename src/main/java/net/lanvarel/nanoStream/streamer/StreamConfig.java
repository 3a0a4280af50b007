/*
 * Holds the capture and encoding settings for a stream: resolution, bitrate, frame rate, key frame
 * interval, camera source, mirroring, autofocus and aspect-ratio mode. Settings come from the
 * defaults, from a copy of another config or from explicit values, and the setters change them one
 * at a time. No setter or constructor checks its values, so callers must pass values that make
 * sense.
 */
package net.lanvarel.nanoStream.streamer;

public class StreamConfig {

    private Resolution resolution ;

    private int bitrate;
    private int frameRate;
    private int keyFrameInterval;
    private NanoStreamer.SourceType cameraFacing;

    private boolean autoFocus;
    private boolean mirror;

    private AspectRatio ratioMode;

    /**
     * The defaults are 640x480 at 30 fps and 500000 bits per second, using the internal back
     * camera with mirroring on, autofocus off and the input aspect ratio kept.
     */
    public StreamConfig() {
        this.resolution = new Resolution(640,480);
        this.bitrate = 500000;// 0.5 Mbit/s;
        this.frameRate  = 30;
        this.keyFrameInterval = 4;
        this.cameraFacing = NanoStreamer.SourceType.INTERNAL_BACK;
        this.mirror = true;
        this.autoFocus = false;
        this.ratioMode = AspectRatio.RATIO_KEEP_INPUT;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public Resolution getResolution() {
	    return resolution;
    }

    public NanoStreamer.SourceType getCameraFacing() {
	    return cameraFacing;
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public void setCameraFacing(NanoStreamer.SourceType cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public AspectRatio getRatioMode() {
        return ratioMode;
    }

    public void setRatioMode(AspectRatio ratioMode) {
        this.ratioMode = ratioMode;
    }

    /**
     * Copies field by field through the getters. The resolution and ratio mode references are
     * assigned as they are, so both configs point at the same Resolution object. A null source
     * throws a NullPointerException.
     */
    public StreamConfig(StreamConfig streamConfig) {
        this.resolution = streamConfig.getResolution();
        this.bitrate = streamConfig.getBitrate();
        this.frameRate  = streamConfig.getFrameRate();
        this.keyFrameInterval = streamConfig.getKeyFrameInterval();
        this.cameraFacing = streamConfig.getCameraFacing();
        this.mirror = streamConfig.isMirror();
        this.autoFocus = streamConfig.isAutoFocus();
        this.ratioMode = streamConfig.getRatioMode();
    }

    /**
     * Note the argument order: mirror comes before autoFocus, the reverse of the field order, so
     * two adjacent booleans are easy to swap.
     */
    public StreamConfig(Resolution resolution, int bitrate, int frameRate, int keyFrameInterval, NanoStreamer.SourceType cameraFacing, boolean mirror, boolean autoFocus, AspectRatio ratioMode) {
        this.resolution = resolution;
        this.bitrate = bitrate;
        this.frameRate  = frameRate;
        this.keyFrameInterval = keyFrameInterval;
        this.cameraFacing = cameraFacing;
        this.mirror = mirror;
        this.autoFocus = autoFocus;
        this.ratioMode = ratioMode;
    }
}
