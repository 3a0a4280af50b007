package com.dordanix.frogcam.base.ui;

import android.view.View;

/** A list row's view holder, kept as the row's tag with the view type it was made for. */
public class ViewHolderBase {

    public int viewType;

    /** The row can be reused for this view type. */
    public static boolean matches(View convertView, int viewType) {
        Object tag = convertView.getTag();
        return tag instanceof ViewHolderBase && ((ViewHolderBase) tag).viewType == viewType;
    }
}
