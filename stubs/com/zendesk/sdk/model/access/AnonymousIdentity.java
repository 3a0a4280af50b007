// Stand-in for the Zendesk Support SDK 1.x AnonymousIdentity (com.zendesk:sdk, served by no registry): the e-mail
// and name a help request is sent under.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity {
    private final String email;
    private final String name;

    private AnonymousIdentity(String email, String name) {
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

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(email, name);
        }
    }
}
