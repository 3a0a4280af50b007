// Stand-in for the Zendesk Support SDK 1.x SupportActivity (com.zendesk:sdk, served by no registry): there is no
// help centre to show, so show() only logs the request.
package com.zendesk.sdk.support;

import android.content.Context;
import android.util.Log;

public class SupportActivity {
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
            Log.i("SupportActivity", "help centre not available (contact us " + contactUsButtonVisibility
                    + ", categories collapsed " + categoriesCollapsed + ")");
        }
    }
}
