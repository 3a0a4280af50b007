/*
 * Clickable text span that forwards each tap to an optional ClickListener; with a null listener a
 * tap does nothing.
 */
package com.dordanix.frogcam.base;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {

    private ClickListener listener = null;

    public static interface ClickListener {

        void onClicked();
    }

    public ClickSpan(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            this.listener.onClicked();
        }
    }
}
