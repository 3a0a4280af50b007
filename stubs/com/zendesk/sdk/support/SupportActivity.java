// Stand-in for the Zendesk Support SDK 1.x SupportActivity (com.zendesk:sdk, served by no registry): the help
// centre's screen, which shows the help centre's pages at the URL ZendeskConfig was set up with.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.zendesk.sdk.network.impl.ZendeskConfig;

public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView pages = new WebView(this);
        pages.loadUrl(ZendeskConfig.INSTANCE.getZendeskUrl());
        setContentView(pages);
    }

    public static class Builder {
        private ContactUsButtonVisibility contactUsButtonVisibility;
        private boolean categoriesCollapsed;

        public Builder withContactUsButtonVisibility(ContactUsButtonVisibility visibility) {
            contactUsButtonVisibility = visibility;
            return this;
        }

        public Builder withCategoriesCollapsed(boolean collapsed) {
            categoriesCollapsed = collapsed;
            return this;
        }

        public void show(Context context) {
            Log.i("SupportActivity", "help centre (contact us " + contactUsButtonVisibility + ", categories collapsed " + categoriesCollapsed + ")");
            // the app hands over its application context
            context.startActivity(new Intent(context, SupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
