// Stand-in for the RenderScript support library's androidx.renderscript.RenderScript (ships with the Android build
// tools, not as a Maven artifact): hands on to the framework's android.renderscript.RenderScript.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    final android.renderscript.RenderScript rs;

    private RenderScript(android.renderscript.RenderScript rs) {
        this.rs = rs;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(android.renderscript.RenderScript.create(context));
    }
}
