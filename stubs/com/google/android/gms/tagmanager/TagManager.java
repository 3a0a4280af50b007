// Stand-in for Google Tag Manager v4 (play-services-tagmanager, served at no version): no tag server is reached,
// so every load answers at once with the container's defaults and there are no queued hits to dispatch.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;

public class TagManager {
    private static final String TAG = "TagManager";
    private static TagManager instance;

    private boolean verbose;
    private final DataLayer dataLayer = new DataLayer();

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verbose = enabled;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return load(containerId);
    }

    public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResourceId) {
        return load(containerId);
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public void dispatch() {
        if (verbose) {
            Log.v(TAG, "dispatch: nothing queued");
        }
    }

    private PendingResult<ContainerHolder> load(String containerId) {
        if (verbose) {
            Log.v(TAG, "container " + containerId + ": defaults");
        }
        return PendingResults.immediatePendingResult(new ContainerHolder(new Container()));
    }
}
