// Stand-in for the Zopim Chat SDK's VisitorInfo (com.zopim.android:sdk, served by no registry): who is chatting.
package com.zopim.android.sdk.model;

public class VisitorInfo {
    private final String email;
    private final String name;

    private VisitorInfo(String email, String name) {
        this.email = email;
        this.name = name;
    }

    @Override
    public String toString() {
        return name + " <" + email + ">";
    }

    public static class Builder {
        private String email;
        private String name;

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(email, name);
        }
    }
}
