/*
 * Pairs each of four rotation steps with its angle in degrees and an orientation name. For
 * example, ROTATION_90 gives 90 from getDegrees and "Portrait" from toString.
 */
package net.lanvarel.nanoStream.streamer;

public enum Rotation {

        ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    ;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    private int degrees;

    /**
     * @return Degrees of rotation.
     * Valid values: 0, 90, 180, 270.
     */
    public final int getDegrees() {
        return degrees;
    }

    @Override
    public final String toString() {
        String result;

        // The label is picked from the stored degrees, and that field is set only by the
        // constructor from one of the four constants.
        switch (degrees) {
            case 0:
                result = "LandscapeRight";
                break;
            case 90:
                result = "Portrait";
                break;
            case 180:
                result = "LandscapeLeft";
                break;
            case 270:
                result = "PortraitUpsideDown";
                break;
            default:
                result = "unknown";
        }

        return result;
    }
}
