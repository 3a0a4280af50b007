// Stand-in for Google Tag Manager v4's DataLayer (play-services-tagmanager): keeps the pushed values as its model
// (later pushes override earlier keys); no tag fires without a tag server.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    private final Map<String, Object> model = new HashMap<>();

    public synchronized void push(Map<String, ?> update) {
        model.putAll(update);
    }
}
