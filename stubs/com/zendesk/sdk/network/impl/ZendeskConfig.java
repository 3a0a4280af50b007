// Stand-in for the Zendesk Support SDK 1.x ZendeskConfig (com.zendesk:sdk, served by no registry): keeps the help
// centre settings and the identity; no Zendesk server is reached.
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.util.Log;

import com.zendesk.sdk.model.access.AnonymousIdentity;

public enum ZendeskConfig {
    INSTANCE;

    private String url;

    public void init(Context context, String url, String appId, String clientId) {
        this.url = url;
        Log.i("ZendeskConfig", "help centre " + url + " (app " + appId + ", client " + clientId + ")");
    }

    public String getZendeskUrl() {
        return url;
    }

    public void setIdentity(AnonymousIdentity identity) {
        Log.i("ZendeskConfig", "identity for " + url + ": " + identity);
    }
}
