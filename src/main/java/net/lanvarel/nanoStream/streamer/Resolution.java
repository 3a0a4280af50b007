/*
 * Holds a width and height pair, printed as "WxH", that can travel through an Android Parcel as a
 * two-int array.
 */
package net.lanvarel.nanoStream.streamer;

import android.os.Parcel;
import android.os.Parcelable;

public class Resolution implements Parcelable {
    public int width;
    public int height;

    /**
     * The default is 0x0.
     */
    public Resolution()
    {
        this.width = 0;
        this.height = 0;
    }

    public Resolution(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
    public int getWidth() {
        return width;
    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }


    /**
     * Android rebuilds instances through this field; createFromParcel reads what writeToParcel
     * wrote.
     */
    public static final Creator CREATOR = new Creator() {
            @Override
            public final Object createFromParcel(Parcel in) {
                return new Resolution(in);
            }

            @Override
            public final Object[] newArray(int size) {
                return new Resolution[size];
        }
    };


    /**
     * Expects the two-element width, height array written by writeToParcel, so both methods must
     * keep the same order.
     */
    private Resolution(Parcel in) {
        int[] data = new int[2];
        in.readIntArray(data);
        width = data[0];
        height = data[1];
    }

    @Override
    public int describeContents() { return 0; };

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Width first, then height; this must mirror the private Parcel constructor.
        out.writeIntArray(new int[]{width, height});
    }
}
