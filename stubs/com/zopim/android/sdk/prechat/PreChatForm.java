// Stand-in for the Zopim Chat SDK's PreChatForm (com.zopim.android:sdk, served by no registry): which fields the
// visitor has to fill in before a chat starts.
package com.zopim.android.sdk.prechat;

import java.util.LinkedHashMap;
import java.util.Map;

public class PreChatForm {
    private final Map<String, Field> fields;

    private PreChatForm(Map<String, Field> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return fields.toString();
    }

    public enum Field {
        NOT_REQUIRED, REQUIRED
    }

    public static class Builder {
        private final Map<String, Field> fields = new LinkedHashMap<>();

        public Builder name(Field field) {
            fields.put("name", field);
            return this;
        }

        public Builder email(Field field) {
            fields.put("email", field);
            return this;
        }

        public Builder phoneNumber(Field field) {
            fields.put("phoneNumber", field);
            return this;
        }

        public Builder department(Field field) {
            fields.put("department", field);
            return this;
        }

        public Builder message(Field field) {
            fields.put("message", field);
            return this;
        }

        public PreChatForm build() {
            return new PreChatForm(fields);
        }
    }
}
