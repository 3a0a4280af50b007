package net.dortavo.rtmp.jni;

import java.nio.ByteBuffer;

import net.lanvarel.nanoStream.streamer.FrameType;
import net.lanvarel.nanoStream.streamer.TrackType;

/**
 * Holder passed to RTMPSource.GetData and GetTrackFormat. The constructor starts every field at
 * the defaults set by reset.
 */
public class MediaData {
    public MediaData() {
        reset();
    }

    public boolean config;
    public boolean preroll;

    public int datasize;                  /* Size of media data */
    public long pts;                      /* Presentation Timestamp  */
    public long dts;                      /* Decoding Timestamp */
    public long duration;                 /* Duration */
    public ByteBuffer buffer;             /* Buffer holding media data */

    public FrameType frameType;           /* Frame type */
    public TrackType trackType;           /* Track type */

    /**
     * Close the media data
     */
    public void close() {
        reset();
    }

    /**
     * Get the buffer size
     * @return buffer size
     */
    public int getBufferSize() {
        // Reports the buffer capacity, not datasize. Returns 0 when no buffer is held, for example
        // after reset or close.
        return buffer != null ? buffer.capacity() : 0;
    }

    /**
     * Init
     * @param len length
     */
    public void init(int len) {
        // Drops any previous buffer and values first, so a re-init never keeps stale timestamps or
        // types.
        reset();

        // allocate using Direct ByteBuffer:
        buffer = ByteBuffer.allocateDirect(len);
    }

    /** set the values to default */
    public void reset() {
        // Only drops the reference. The direct memory is freed once the buffer object is
        // collected.
        buffer = null;
        datasize = 0;
        pts = 0;
        dts = 0;
        duration = 0;
        config = false;
        preroll = false;
        frameType = FrameType.FRAME_NONE;
        trackType = TrackType.TRACK_UNDEF;
    }

    /**
     * Set the values
     * @param size data size
     * @param stamp1 presentation timestamp
     * @param stamp2 decoding timestamp
     * @param len duration
     * @param config config
     * @param preroll preroll
     * @param type frame type code
     * @param trackType track type code
     */
    public void setValues(int size, long stamp1, long stamp2, long len, boolean config, boolean preroll, int type, int trackType) {
        // setValues never touches buffer, so datasize can be smaller than the buffer capacity.
        this.datasize = size;
        this.pts = stamp1;
        this.dts = stamp2;
        this.duration = len;
        this.config = config;
        this.preroll = preroll;

        // An unknown frame code falls back to FRAME_NONE, so a previous frame type never survives
        // this call.
        if (type == FrameType.FRAME_I.getCode())
            this.frameType = FrameType.FRAME_I;
        else if (type == FrameType.FRAME_P.getCode())
            this.frameType = FrameType.FRAME_P;
        else if (type == FrameType.FRAME_B.getCode())
            this.frameType = FrameType.FRAME_B;
        else
            this.frameType = FrameType.FRAME_NONE;

        // Track types are matched on getValue, while frame types use getCode. Unknown values
        // become TRACK_UNDEF.
        if (trackType == TrackType.TRACK_AUDIO.getValue())
            this.trackType = TrackType.TRACK_AUDIO;
        else if (trackType == TrackType.TRACK_VIDEO.getValue())
            this.trackType = TrackType.TRACK_VIDEO;
        else if (trackType == TrackType.TRACK_DATA.getValue())
            this.trackType = TrackType.TRACK_DATA;
        else
            this.trackType = TrackType.TRACK_UNDEF;
    }
}
