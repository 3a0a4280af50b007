package com.dordanix.frogcam.location.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * A circular region the app watches through Play Services, kept in the "geofences" preferences under
 * "<id>.<name>" keys while it is registered.
 */
public abstract class AppGeofence {

    private static final String REGISTERED_IDS = "registered_ids";

    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationMillis;
    private final int transitionTypes;

    protected AppGeofence(String id, double latitude, double longitude, float radius, long expirationMillis, int transitionTypes) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationMillis = expirationMillis;
        this.transitionTypes = transitionTypes;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("geofences", Context.MODE_PRIVATE);
    }

    public static String key(String id, String name) {
        return id + "." + name;
    }

    static Set<String> registeredIds(Context context) {
        return new HashSet<>(getPreferences(context).getStringSet(REGISTERED_IDS, new HashSet<String>()));
    }

    /** Every geofence registered and not unregistered since. */
    public static Set<AppGeofence> load(Context context) {
        Set<AppGeofence> result = new HashSet<>();
        for (String id : registeredIds(context)) {
            Geofence geofence = Geofence.load(context, id);
            if (geofence != null) {
                result.add(geofence);
            }
        }
        return result;
    }

    /** Stores this geofence as registered. */
    public void register(Context context) {
        Set<String> ids = registeredIds(context);
        ids.add(id);
        SharedPreferences.Editor editor = getPreferences(context).edit().putStringSet(REGISTERED_IDS, ids);
        save(editor);
        editor.apply();
    }

    /** Forgets the geofence with this id and every value stored for it. */
    public static void unregister(Context context, String id) {
        SharedPreferences preferences = getPreferences(context);
        Set<String> ids = registeredIds(context);
        ids.remove(id);
        SharedPreferences.Editor editor = preferences.edit().putStringSet(REGISTERED_IDS, ids);
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(id + ".")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    protected void save(SharedPreferences.Editor editor) {
        editor.putLong(key(id, "latitude"), Double.doubleToRawLongBits(latitude));
        editor.putLong(key(id, "longitude"), Double.doubleToRawLongBits(longitude));
        editor.putFloat(key(id, "radius"), radius);
        editor.putLong(key(id, "expiration"), expirationMillis);
        editor.putInt(key(id, "transition_types"), transitionTypes);
    }

    /** The Play Services geofence for this region. */
    public com.google.android.gms.location.Geofence getGeofence() {
        return new com.google.android.gms.location.Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationMillis)
                .setTransitionTypes(transitionTypes)
                .build();
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getExpirationMillis() {
        return expirationMillis;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AppGeofence && id.equals(((AppGeofence) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
