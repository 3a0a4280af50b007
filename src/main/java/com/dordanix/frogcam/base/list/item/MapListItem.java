/*
 * Puts a map in a list row and reports where the user moves the camera. The map lifecycle follows
 * the row view, not an activity. Attaching to the window runs initMap (onCreate, then
 * getMapAsync). When the map is ready, onResumeMap and applyMapSettings run, and a layout pass can
 * resume the map again after it was detached and reattached. Detaching pauses it. The holder's
 * attached and loaded flags keep resume and pause in pairs. Camera changes move the stored
 * coordinates and are debounced through a shared Handler: the first change starts a move, later
 * ones restart a 500 ms timer, and quiet time ends the move with onCameraIdle.
 */
package com.dordanix.frogcam.base.list.item;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;

public class MapListItem extends ListItem {
    /**
     * The camera target, set from outside or updated from camera changes; applyMapSettings moves
     * the camera here each time the map is resumed.
     */
    private double latitude = 0.00;
    private double longitude = 0.00;
    /**
     * An int, widened to float for newLatLngZoom.
     */
    private int zoom = 5;
    private boolean zoomGesturesEnabled = true;
    private boolean scrollEnabled = true;
    private boolean tiltEnabled = true;
    private boolean rotateEnabled = true;
    private CameraListener listener;
    /**
     * Null until the first camera change; the idle runnable is only posted after such a change, so
     * onCameraIdle finds it set.
     */
    private CameraPosition lastPosition = null;
    /**
     * Tells the first change of a move apart from later ones; the idle runnable sets it back to
     * false.
     */
    private boolean cameraMoving = false;
    /**
     * Handler() binds to the Looper of the thread that creates the item, so the item must be
     * created on a thread that has one.
     */
    private Handler handler = new Handler();
    // Runs once the camera has stopped changing for 500 ms
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            cameraMoving = false;
            onCameraIdle(lastPosition);
        }
    };

    public static int getLayoutId(BaseListAdapter.AdapterContext context) {
        return AppLayoutIds.list_map_item;
    }

    public MapListItem() {
    }

    /**
     * attached follows the view's window attach state; loaded is true between a MapView onResume
     * and the matching onPause.
     */
    public class MapHolder extends ItemViewHolder {
        public MapView mapView;
        public GoogleMap googleMap;
        public boolean attached;
        public boolean loaded;

        protected MapHolder() {
            super();
            mapView = null;
            googleMap = null;
            attached = false;
            loaded = false;
        }
    }

    public interface CameraListener {
        void onPositionChanged(double lat, double lng);
    }

    private void updatePosition(CameraPosition position) {
        lastPosition = position;
        LatLng latLng = lastPosition.target;
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns true only if it resumed the map just now: the view must be attached and not already
     * resumed, so repeated layout passes do not call onResume twice.
     */
    protected boolean onResumeMap(MapHolder holder) {
        if (!holder.attached) {
            return false;
        }
        if (holder.loaded) {
            return false;
        }

        holder.mapView.onResume();
        holder.loaded = true;
        return true;

    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    public void setListener(CameraListener listener) {
        this.listener = listener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * Pauses only a resumed map and reports whether it did, so a detach after a pause makes no
     * second onPause call.
     */
    protected boolean onPauseMap(MapHolder holder) {
        if (!holder.loaded) {
            return false;
        }

        holder.loaded = false;
        holder.mapView.onPause();
        return true;
    }

    @Override
    protected View getView(
            int position,
            View view,
            ViewGroup parent,
            Context context,
            BaseListAdapter.AdapterContext listAdapterContext) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutId(listAdapterContext), parent, false);

            MapHolder holder = new MapHolder();
            holder.background = view.findViewById(ViewIds.list_item_background);
            holder.mapView = (MapView) view.findViewById(ViewIds.list_item_map);
            // Attaching starts map creation; detaching pauses the map but keeps googleMap, so a
            // later attach finds initMap returning false.
            holder.mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    holder.attached = true;
                    initMap(holder);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    holder.attached = false;
                    onPauseMap(holder);
                }
            });

            // After a detach and reattach, the map is already created, so this layout pass is
            // where it is resumed and the settings and camera are applied again.
            holder.mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(
                        View v,
                        int left,
                        int top,
                        int right,
                        int bottom,
                        int oldLeft,
                        int oldTop,
                        int oldRight,
                        int oldBottom) {
                    if (onResumeMap(holder)) {
                        applyMapSettings(holder);
                    }
                }
            });
            view.setTag(holder);
        }
        else {
            // A recycled row keeps its map and listeners from when it was built.
            MapHolder holder = (MapHolder) view.getTag();
        }

        return view;
    }

    /**
     * Takes the first change of a move as the new position and reports it at once.
     */
    protected void onCameraMoveStarted(CameraPosition position) {
        updatePosition(position);
        if (listener != null) {
            LatLng latLng = lastPosition.target;
            listener.onPositionChanged(latLng.latitude, latLng.longitude);
        }
    }

    /**
     * Needs the map ready, attached and resumed. Either onMapReady or a layout pass may be the
     * last of these to happen, and both call here.
     */
    protected boolean applyMapSettings(MapHolder holder) {
        if (holder.googleMap == null) {
            return false;
        }
        if (!holder.attached) {
            return false;
        }
        if (!holder.loaded) {
            return false;
        }

        holder.googleMap.setMapType(1);
        holder.googleMap.getUiSettings().setCompassEnabled(false);
        holder.googleMap.getUiSettings().setZoomControlsEnabled(false);
        holder.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        holder.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        holder.googleMap.getUiSettings().setMapToolbarEnabled(false);
        holder.googleMap.getUiSettings().setScrollGesturesEnabled(scrollEnabled);
        holder.googleMap.getUiSettings().setZoomGesturesEnabled(zoomGesturesEnabled);
        holder.googleMap.getUiSettings().setTiltGesturesEnabled(tiltEnabled);
        holder.googleMap.getUiSettings().setRotateGesturesEnabled(rotateEnabled);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        holder.googleMap.moveCamera(cameraUpdate);

        // Debounce example: a change at 0 ms starts the move and posts idle for 500 ms; a change
        // at 200 ms goes to onCameraMoving and moves idle to 700 ms; with no more changes, idle
        // runs at 700 ms.
        holder.googleMap.setOnCameraChangeListener(
                new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        if (!cameraMoving) {
                            cameraMoving = true;
                            onCameraMoveStarted(position);
                        }
                        else {
                            onCameraMoving(position);
                            handler.removeCallbacks(idleRunnable);
                        }
                        handler.postDelayed(idleRunnable, 500);
                    }
                }
        );

        return true;
    }

    /**
     * lastPosition is passed in, so the null check matters only before any camera change.
     */
    protected void onCameraIdle(CameraPosition position) {
        if (position != null) {
            updatePosition(position);
        }

        if (listener != null) {
            LatLng latLng = lastPosition.target;
            listener.onPositionChanged(latLng.latitude, latLng.longitude);
        }
    }

    /**
     * Returns false once a GoogleMap exists, so a reattached view does not create the map again.
     */
    protected boolean initMap(MapHolder holder) {
        if (holder.googleMap != null) {
            return false;
        }
        // No saved map state is restored; a null Bundle starts the MapView fresh.
        holder.mapView.onCreate((Bundle) null);
        holder.mapView.getMapAsync(
                new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        holder.googleMap = googleMap;

                        // Resume comes first because applyMapSettings does nothing until loaded is
                        // true.
                        onResumeMap(holder);
                        applyMapSettings(holder);
                    }
                }
        );
        return true;
    }

    /**
     * Each middle step of a move updates the stored position and is reported, so the listener
     * tracks the camera as it goes.
     */
    protected void onCameraMoving(CameraPosition position) {
        updatePosition(position);
        if (listener != null) {
            LatLng latLng = lastPosition.target;
            listener.onPositionChanged(latLng.latitude, latLng.longitude);
        }
    }
}
