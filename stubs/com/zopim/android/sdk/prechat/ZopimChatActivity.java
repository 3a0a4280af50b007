// Stand-in for the Zopim Chat SDK's ZopimChatActivity (com.zopim.android:sdk, served by no registry): the chat's
// screen; with no chat server to reach, it shows the session it was started with.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;

public class ZopimChatActivity extends Activity {
    private static final String EXTRA_SESSION = "session";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView session = new TextView(this);
        session.setText(getIntent().getStringExtra(EXTRA_SESSION));
        setContentView(session);
    }

    public static void startActivity(Context context, ZopimChat.SessionConfig config) {
        Log.i("ZopimChatActivity", "live chat (" + config + ")");
        // the app hands over its application context
        context.startActivity(new Intent(context, ZopimChatActivity.class).putExtra(EXTRA_SESSION, config.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
