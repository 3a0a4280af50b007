// Stand-in for the Zopim Chat SDK's ZopimChat (com.zopim.android:sdk, served by no registry): keeps the account key
// and the visitor; no chat server is reached.
package com.zopim.android.sdk.api;

import android.util.Log;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;

import java.util.Arrays;

public class ZopimChat {
    private static final String TAG = "ZopimChat";
    private static String accountKey;

    public static void init(String key) {
        accountKey = key;
        Log.i(TAG, "chat account " + key);
    }

    public static void setVisitorInfo(VisitorInfo visitorInfo) {
        Log.i(TAG, "visitor of " + accountKey + ": " + visitorInfo);
    }

    public static class SessionConfig {
        private PreChatForm preChatForm;
        private String[] tags = {};

        public SessionConfig preChatForm(PreChatForm form) {
            preChatForm = form;
            return this;
        }

        public SessionConfig tags(String... tags) {
            this.tags = tags;
            return this;
        }

        @Override
        public String toString() {
            return "pre-chat form " + preChatForm + ", tags " + Arrays.toString(tags);
        }
    }
}
