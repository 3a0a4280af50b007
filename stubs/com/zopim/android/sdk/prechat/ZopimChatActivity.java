// Stand-in for the Zopim Chat SDK's ZopimChatActivity (com.zopim.android:sdk, served by no registry): there is no
// chat to show, so starting it only logs the session it was asked for.
package com.zopim.android.sdk.prechat;

import android.content.Context;
import android.util.Log;

import com.zopim.android.sdk.api.ZopimChat;

public class ZopimChatActivity {
    public static void startActivity(Context context, ZopimChat.SessionConfig config) {
        Log.i("ZopimChatActivity", "live chat not available (" + config + ")");
    }
}
