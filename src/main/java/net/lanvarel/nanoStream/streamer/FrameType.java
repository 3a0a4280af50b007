package net.lanvarel.nanoStream.streamer;

public enum FrameType {
    FRAME_I(0),         ///< VideoType I-Frame (Key Frame)
    FRAME_P(1),         ///< VideoType P-Frame
    FRAME_B(2),         ///< VideoType B-Frame
    FRAME_NONE(3);      ///< No Frame

    private int code;
    private FrameType(int code) {
        this.code = code;
    }

    /**
     * Returns the explicit code, not the ordinal, so reordering the constants keeps the codes.
     */
    public final int getCode() {
        return this.code;
    }
}
