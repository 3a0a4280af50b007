package com.dordanix.frogcam.location.geofence;

import android.content.Context;
import android.content.SharedPreferences;

/** A stored geofence without actions: what {@link AppGeofence#register} saved for an id. */
public class Geofence extends AppGeofence {

    public Geofence(String id, double latitude, double longitude, float radius, long expirationMillis, int transitionTypes) {
        super(id, latitude, longitude, radius, expirationMillis, transitionTypes);
    }

    /** The registered geofence with this id, or null. */
    public static Geofence load(Context context, String id) {
        SharedPreferences preferences = getPreferences(context);
        if (!registeredIds(context).contains(id) || !preferences.contains(key(id, "latitude"))) {
            return null;
        }
        return new Geofence(id,
                Double.longBitsToDouble(preferences.getLong(key(id, "latitude"), 0L)),
                Double.longBitsToDouble(preferences.getLong(key(id, "longitude"), 0L)),
                preferences.getFloat(key(id, "radius"), 0f),
                preferences.getLong(key(id, "expiration"), -1L),
                preferences.getInt(key(id, "transition_types"), 3));
    }
}
