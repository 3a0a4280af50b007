/*
 * Callbacks for focus failure, focus success, and a focus region with an autofocus flag.
 */
package net.lanvarel.nanoStream.streamer;

import android.graphics.Rect;

public interface FocusCallback {
    void onFailure();
    void onFocusResult(Rect rect, Boolean autofocus);
    void onSuccess();
}
