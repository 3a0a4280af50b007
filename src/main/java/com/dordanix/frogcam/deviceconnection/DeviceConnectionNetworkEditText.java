/*
 * A text field for the network entry screen: when Back is pressed while the keyboard is up, it
 * drops its own focus and moves focus to a chosen view before the usual key handling. setFocusView
 * sets that view; with none set, focus is only cleared.
 */
package com.dordanix.frogcam.deviceconnection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.dordanix.frogcam.base.EditText;

import java.lang.ref.WeakReference;

public class DeviceConnectionNetworkEditText extends EditText {
    private View focusView;

    public DeviceConnectionNetworkEditText(Context paramContext) {
        super(paramContext);
    }

    public DeviceConnectionNetworkEditText(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public DeviceConnectionNetworkEditText(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public View getFocusView() {
        return focusView;
    }

    @Override
    public boolean onKeyPreIme(int paramInt, KeyEvent paramKeyEvent) {
        // back key: hand focus over to the focus view
        if (paramInt == 4) {
            this.clearFocus();
            View view = this.focusView;
            if (view != null) {
                view.requestFocus();
            }
        }
        // The parent's result is still returned, so the back key is not consumed here.
        return super.onKeyPreIme(paramInt, paramKeyEvent);
    }

    public void setFocusView(View focusView) {
        this.focusView = (View) new WeakReference(focusView).get();
    }
}
