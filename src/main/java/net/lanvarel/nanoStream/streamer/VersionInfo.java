/*
 * Wraps one integer, 0 by default, shown via toString.
 */
package net.lanvarel.nanoStream.streamer;

public class VersionInfo {

    public VersionInfo() {
        this.value = 0;
    }

    public VersionInfo(int value) {
        this.value = value;
    }

    @Override
    public String toString()
    {
        // The leading 1 is fixed text, not taken from value.
        return  "Version: 1 Value: "+ this.value;
    }

    public int getValue() {
        return value;
    }

    private int value = 0;
}
