/*
 * Describes one image by URL, with an optional preferred URL, date and pixel width, and can be
 * passed between components either serialized or parcelled. getSizedUrl derives a width-specific
 * URL from the base URL, while getDisplayUrl chooses between the preferred and base URLs. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.dordanix.frogcam.base.utilities.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Date;

public class ImageElement implements Serializable, Parcelable {
    private String url;
    private java.util.Date date;
    /**
     * A value of -1 means no width; getSizedUrl adds a width only when this is positive.
     */
    private int width = -1;
    private String preferredUrl;

    public ImageElement() {
    }

    public ImageElement(String url) {
        this.url = url;
    }

    public ImageElement(String url, String preferredUrl) {
        this(url);
        this.preferredUrl = preferredUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPreferredUrl(String url) {
        this.preferredUrl = url;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public java.util.Date getDate() {
        return date;
    }

    public String getSizedUrl() {
        if (Strings.isNullOrEmpty(url)) {
            return null;
        }
        if (width > 0) {
            return url + "&pwidth=" + width;
        }
        return url;
    }

    public String getDisplayUrl() {
        return Strings.isNullOrEmpty(preferredUrl) ? url : preferredUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeString(preferredUrl);
        // -1 stands for a null date, and the reader treats any negative value as null.
        dest.writeLong(date != null ? date.getTime() : -1);
    }

    protected ImageElement(Parcel in) {
        url = in.readString();
        width = in.readInt();
        preferredUrl = in.readString();
        long date = in.readLong();
        this.date = date >= 0 ? new Date(date) : null;
    }

    public static final Parcelable.Creator<ImageElement> CREATOR = new Parcelable.Creator<ImageElement>() {
        public ImageElement createFromParcel(Parcel source) {
            return new ImageElement(source);
        }

        public ImageElement[] newArray(int size) {
            return new ImageElement[size];
        }
    };
}
