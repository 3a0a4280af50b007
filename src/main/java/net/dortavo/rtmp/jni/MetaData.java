package net.dortavo.rtmp.jni;

/**
 * Class for MetaData
 */
public class MetaData {

    /**
     * constructor
     */
    public MetaData() {
        reset();
    }

    /** meta data */
    public String metaData;

    /** pts */
    public long pts;

    /** reset the values */
    public void reset() {
        // Resets to an empty string rather than null, so readers need no null check after reset.
        metaData = "";
        pts = 0;
    }

    /**
     * Set the values
     * @param metaData meta data
     * @param timeStamp timestamp
     */
    public void setValues(String metaData, long timeStamp) {
        this.metaData = metaData;
        this.pts = timeStamp;
    }
}
