package net.lanvarel.nanoStream.streamer;

/**
 * \brief A track type identifier.
 *
 * Enum of various types of tracks of a media file
 */
public enum TrackType {
    /**
     * getValue returns these explicit numbers. They match the declaration order now, but only the
     * explicit value is tied to each constant.
     */
    TRACK_UNDEF(0), TRACK_AUDIO(1), TRACK_VIDEO(2), TRACK_DATA(3);

    private int value;

    TrackType(int value) {
        this.value = value;
    }

    /**
     * Returns the numeric value of the track type.
     *
     * @return Returns the numeric value of the track type.
     */
    public final int getValue() {
        return value;
    }

}
