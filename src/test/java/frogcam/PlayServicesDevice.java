package frogcam;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GmsClientEventManager;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's Google Play services app (a device part, a plain stand-in): Robolectric's device has none installed, so
 * this device reports them present and current, as a phone with the Play Store does (robolectric.properties). Its
 * location services (play-services-location 17.0.0, whose API objects are the library's internal classes named below)
 * answer as on a phone: a GoogleApiClient connects, the fused provider reports the device's location (set by the run with
 * {@link #moveTo}), and geofencing keeps the registered fences and starts their PendingIntent with a GeofencingEvent when
 * the location enters or leaves one. It has no Maps module: a MapView shows no map.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesDevice {

    private static Location location;
    private static final Set<LocationListener> listeners = new LinkedHashSet<>();
    private static final Map<String, Fence> fences = new LinkedHashMap<>();

    /** Play services are installed and current (GooglePlayServicesUtil and GoogleApiAvailability ask this). */
    @Implementation
    public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }

    /** The device is now at this place: the fused provider reports it, geofences see it enter or leave. */
    public static void moveTo(double latitude, double longitude) {
        location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        for (LocationListener listener : new ArrayList<>(listeners)) main(() -> listener.onLocationChanged(location));
        for (Fence fence : fences.values()) fence.check();
    }

    /** A phone as it starts: no location known, no listeners, no fences (the host calls this for each run). */
    public static void reset() {
        location = null;
        listeners.clear();
        fences.clear();
    }

    private static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static PendingResult<Status> success() {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** GoogleApiClient (its implementation zaaw): connects at once and tells its connection callbacks. */
    @Implements(className = "com.google.android.gms.common.api.internal.zaaw")
    public static class ApiClient {
        @RealObject private GoogleApiClient client;
        private boolean connected;

        @Implementation
        protected void connect() {
            connected = true;
            GmsClientEventManager callbacks = ReflectionHelpers.getField(client, "zags");
            callbacks.enableCallbacks();
            main(() -> callbacks.onConnectionSuccess(null));
        }

        @Implementation
        protected void disconnect() { connected = false; }

        @Implementation
        protected boolean isConnected() { return connected; }

        @Implementation
        protected boolean isConnecting() { return false; }
    }

    /** LocationServices.FusedLocationApi (zzq): location updates to a listener, the first as soon as the location is known. */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class FusedLocation {
        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, com.google.android.gms.location.LocationRequest request, LocationListener listener) {
            listeners.add(listener);
            if (location != null) main(() -> listener.onLocationChanged(location));
            return success();
        }

        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            listeners.remove(listener);
            return success();
        }
    }

    /** LocationServices.GeofencingApi (zzaf): adds and removes fences by request id. */
    @Implements(className = "com.google.android.gms.internal.location.zzaf")
    public static class Geofencing {
        @Implementation
        protected PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
            for (Geofence geofence : request.getGeofences()) {
                Fence fence = new Fence(geofence, request.getInitialTrigger(), intent);
                fences.put(geofence.getRequestId(), fence);
                fence.check();
            }
            return success();
        }

        @Implementation
        protected PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
            fences.keySet().removeAll(requestIds);
            return success();
        }
    }

    /** The Maps module (maps.internal.zzbz loads it from the Play services app): this device has no map renderer, so a MapView shows none. */
    @Implements(className = "com.google.android.gms.maps.internal.zzbz")
    public static class Maps {
        @Implementation
        protected static com.google.android.gms.maps.internal.zze zza(Context context) throws GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.API_UNAVAILABLE);
        }
    }

    /** A registered circle (the library's Geofence keeps its centre, radius and transitions in fields zzah, zzai, zzaj, zzae). */
    private static class Fence {
        final Geofence geofence;
        final int initialTrigger;
        final PendingIntent intent;
        Boolean inside;

        Fence(Geofence geofence, int initialTrigger, PendingIntent intent) {
            this.geofence = geofence;
            this.initialTrigger = initialTrigger;
            this.intent = intent;
        }

        /** Sends the transition when the device crossed the circle (or, at registration, as the initial trigger asks). */
        void check() {
            if (location == null) return;
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    ReflectionHelpers.getField(geofence, "zzah"), ReflectionHelpers.getField(geofence, "zzai"), distance);
            boolean now = distance[0] <= (float) ReflectionHelpers.getField(geofence, "zzaj");
            int transition = now ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            boolean crossed = inside == null ? (initialTrigger & (now ? GeofencingRequest.INITIAL_TRIGGER_ENTER : GeofencingRequest.INITIAL_TRIGGER_EXIT)) != 0 : inside != now;
            inside = now;
            if (!crossed || ((int) ReflectionHelpers.getField(geofence, "zzae") & transition) == 0) return;
            ArrayList<byte[]> triggering = new ArrayList<>();
            triggering.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
            Intent event = new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", triggering)
                    .putExtra("com.google.android.location.intent.extra.triggering_location", location);
            try {
                intent.send(RuntimeEnvironment.getApplication(), 0, event);
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
