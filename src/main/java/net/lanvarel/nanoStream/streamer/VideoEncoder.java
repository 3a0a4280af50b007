package net.lanvarel.nanoStream.streamer;

import java.nio.ByteBuffer;

/**
 * Abstract base class for video encoders
 */
abstract public class VideoEncoder {


    /**
     * Defines a raw video encoding.
     */
    public enum VideoEncoding {
        /**
         * toString maps these numbers to names: 0 is "NV21" and 1 is "YV12".
         */
        VIDEO_ENCODING_RAW_NV21(0),
        VIDEO_ENCODING_RAW_YV12(1);

        VideoEncoding(int i) { value = i; }

        private int value;

        /**
         * Returns a readable name of the encoding.
         * 
         *
         * @return The name of the encoding.
         */
        @Override
        public final String toString() {
            String result;
            int v = this.value;
            // The switch is on the numeric value. A new constant without a matching case prints
            // "unknown".
            switch (v) {
                case 0:
                result = "NV21";
                break;
                case 1:
                    result = "YV12";
                    break;
                default:
                    result = "unknown";
                    break;
            }
            return result;
        }
    }

    /**
     * Container class with information about the format of the video to encode.
     */
    public class VideoFormat {

        /**
         * A non-static inner class, so a VideoFormat needs an enclosing VideoEncoder instance.
         */
        private VideoEncoding encoding;
        /**
         * Width in pixel of the video frame.
         */
        private int width;
        /**
         * Height in pixel of the video frame
         */
        private int height;

        /**
         * Set only by the constructor. There is no setter for the frame rate.
         */
        private float framerate;

        /**
         * Creates a new VideoFormat object
         * @param encoding the encoding
         * @param width the width
         * @param height the height
         * @param framerate the framerate
         */
        public VideoFormat(VideoEncoding encoding, int width, int height, float framerate) {
            this.encoding = encoding;
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        /**
         * Get the encoding of the resource.
         * 
         * @return encoding The used encoding of the video.
         */
        public VideoEncoding getEncoding() {
            return encoding;
        }

        /*
         * Sets the width in pixels.
         * 
         * @param width
         */
        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * @return width of the video.
         */
        public int getWidth() {
            return width;
        }

        /**
         * @return height of the video.
         */
        public int getHeight() {
            return height;
        }

        /**
         * @return Human readable form of the resolution.
         */
        @Override
        public String toString() {
            // encoding must not be null here. After setEncoding(null), this call throws
            // NullPointerException.
            return "Resolution: " + width + "x" + height + " framerate: " + framerate + " encoding: " + encoding.toString();
        }

        /**
         * Sets the encoding of the video.
         *
         * @param mEncoding Encoding to be set.
         */
        public void setEncoding(VideoEncoding mEncoding) {
            this.encoding = mEncoding;
        }

        /**
         * Sets the height in pixels of the resource.
         * 
         * @param height The height to set.
         */
        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Interface for classes using frames retrieved from the camera.
     */
    public interface FrameListener {

        /**
         * Consumes a frame buffer from the camera.
         * 
         * @param data Frames data buffer.
         * @param length Length of the buffer.
         * @param offset Offset in the buffer.
         */
        public void onFrame(ByteBuffer data, int length, long offset);
    }

    /**
     * A listener registered here is taken out again with removeFrameListener.
     */
    abstract public void setFrameListener(VideoEncoder.FrameListener frameListener);

    abstract public void removeFrameListener(VideoEncoder.FrameListener frameListener);

    abstract public void start();

    abstract public void stop();

    abstract public void release();

    public abstract VideoFormat getFormat();
}
