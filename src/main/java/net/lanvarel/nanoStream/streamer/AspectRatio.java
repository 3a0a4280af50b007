/*
 * Lists aspect ratios as width:height pairs, with 0:0 meaning keep the input ratio.
 */
package net.lanvarel.nanoStream.streamer;

public enum AspectRatio {
    RATIO_KEEP_INPUT(0, 0),           ///< Keep input aspect ratio.
    RATIO_16_9(16, 9),                ///< Aspect ratio 16:9.
    RATIO_4_3(4, 3),                  ///< Aspect ratio 4:3.
    RATIO_1_1(1, 1),                  ///< Aspect ratio 1:1.
    RATIO_9_16(9, 16),                ///< Aspect ratio 9:16.
    RATIO_3_4(3, 4);                  ///< Aspect ratio 3:4.

    private int width;
    private int height;
    private AspectRatio(int _width, int _height)
    {
        this.width = _width;
        this.height = _height;
    }

    /**
     * Compares the stored width and height, not identity; a null argument throws
     * NullPointerException.
     */
    public final boolean matches(AspectRatio obj) {
        return this.width == obj.width && this.height == obj.height;
    }
    @Override
    public final String toString() {
        // 0:0 gives the keep-input text; known pairs give their label, for example 9 and 16 give
        // "9:16"; an unlisted pair gives null.
        return this.width != 0 || this.height != 0 ? (this.width == 16 && this.height == 9 ? "16:9" : (this.width == 9 && this.height == 16 ? "9:16" : (this.width == 3 && this.height == 4 ? "3:4" : (this.width == 4 && this.height == 3 ? "4:3" : (this.width == 1 && this.height == 1 ? "1:1" : null))))) : "Keep input aspect ratio";
    }

}
