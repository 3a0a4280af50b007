/*
 * Shows a map centered on a geofence location with a filled circle for its radius, and keeps the
 * geofence location in step with the camera target. getView inflates the layout and wires
 * listeners: attaching records the holder and initializes the map, and each layout change resumes
 * the map and calls applyMapSettings, which creates the circle and fits the camera. Camera
 * callbacks copy the target into the setting and move the circle, hiding it during moves and
 * showing it when idle. applyMapSettings reads the context field that getView sets.
 */
package app.ui.binding.geofence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawable.AppLayoutIds;
import app.drawable.ColorIds;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import device.settings.group.GeofenceSetting;
import app.camera.settings.DetectionRange;
import app.camera.settings.GeofenceRadiusSetting;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.item.MapListItem;

public class GeofenceMapBinding extends MapListItem {

    private Context context = null;
    private ViewHolder viewHolder = null;
    private GeofenceSetting geofenceSetting;


    /**
     * Requires a geofence with a location, which gives the initial coordinates; scrolling and
     * rotation are turned off.
     */
    public GeofenceMapBinding(GeofenceSetting geofenceSetting) {
        this.geofenceSetting = geofenceSetting;
        setLatitude(geofenceSetting.getLocation().getLatitude().getLatitude());
        setLongitude(geofenceSetting.getLocation().getLongitude().getLongitude());

        setScrollEnabled(false);
        setRotateEnabled(false);
    }


    public static int getLayoutId(BaseListAdapter.AdapterContext context) {

        return AppLayoutIds.list_device_setting_geofence_map_item;
    }


    @Override
    protected boolean applyMapSettings(MapHolder holder) {

        if (!super.applyMapSettings(holder)) {

            return false;
        }

        ViewHolder viewHolder = (ViewHolder) holder;

        // The circle is created once per holder and cached on it, with no outline and a fill color
        // from resources; later calls only update its radius and the camera.
        if (viewHolder.circle == null) {

            CircleOptions circleOptions = new CircleOptions()
                 .center(new LatLng(geofenceSetting.getLocation().getLatitude().getLatitude(),
                                geofenceSetting.getLocation().getLongitude().getLongitude()))
                .radius(GeofenceRadiusSetting.getRadiusMeters(geofenceSetting.getRadius().getSelectedRadius()));

            viewHolder.circle = holder.googleMap.addCircle(circleOptions);
            viewHolder.circle.setStrokeWidth(0);
            viewHolder.circle.setFillColor(context.getResources().getColor(ColorIds.device_settings_geofence_location_radius));
        }

        // The selected DetectionRange gives both the radius in meters and the label resource, so a
        // range mapped to 100 m sets the circle to 100 m and fits the camera to it.
        DetectionRange rangeDefinition = geofenceSetting.getRadius().getSelectedRadius();
        int radius_m = GeofenceRadiusSetting.getRadiusMeters(rangeDefinition);

        updateRadiusLabel(context, radius_m, context.getString(GeofenceRadiusSetting.getLabelResId(rangeDefinition)));
        updateCameraBounds(radius_m);

        return true;
    }


    @Override
    protected void onCameraIdle(CameraPosition cameraPosition) {

        // The setting's location follows the camera target, so when the camera settles the
        // geofence center is the map center.
        if (cameraPosition != null) {
            geofenceSetting.getLocation().getLatitude().setLatitude(cameraPosition.target.latitude);
            geofenceSetting.getLocation().getLongitude().setLongitude(cameraPosition.target.longitude);
        }
        if (viewHolder != null && viewHolder.circle != null) {

            LatLng target = cameraPosition.target;
            viewHolder.circle.setCenter(new LatLng(target.latitude, target.longitude));
            viewHolder.circle.setVisible(true);
        }

        super.onCameraIdle(cameraPosition);
    }


    @Override
    protected void onCameraMoveStarted(CameraPosition cameraPosition) {

        // Same location update as onCameraIdle, but the circle is hidden while the camera moves.
        if (cameraPosition != null) {
            geofenceSetting.getLocation().getLatitude().setLatitude(cameraPosition.target.latitude);
            geofenceSetting.getLocation().getLongitude().setLongitude(cameraPosition.target.longitude);
        }
        if (viewHolder != null && viewHolder.circle != null) {

            LatLng target = cameraPosition.target;
            viewHolder.circle.setCenter(new LatLng(target.latitude, target.longitude));
            viewHolder.circle.setVisible(false);
        }

        super.onCameraMoveStarted(cameraPosition);
    }


    @Override
    protected View getView(int position, View convertView, ViewGroup parent, Context context, BaseListAdapter.AdapterContext adapterContext) {

        final ViewHolder holder;

        // Initialize the ViewHolder
        if (convertView == null) {

            // Inflated only when no recycled view is given; otherwise the holder from the view's
            // tag is reused, together with the listeners registered on it here.
            View view = LayoutInflater.from(context).inflate(getLayoutId(adapterContext), parent, false);

            holder = new ViewHolder();
            holder.background = view.findViewById(ViewIds.list_item_background);
            holder.mapView = view.findViewById(ViewIds.list_item_map);
            holder.radiusText = view.findViewById(ViewIds.list_item_radius);
            holder.mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View view) {
                    // The outer viewHolder becomes the most recently attached holder, and
                    // updateRadiusLabel and updateCameraBounds do nothing until this has happened.
                    viewHolder = holder;
                    holder.attached = true;
                    initMap(holder);
                }


                @Override
                public void onViewDetachedFromWindow(View view) {
                    holder.attached = false;
                    onPauseMap(holder);
                }
            });

            holder.mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Runs applyMapSettings only when onResumeMap succeeds, so each layout pass
                    // reapplies the circle and the camera bounds.
                    if (onResumeMap(holder)) applyMapSettings(holder);
                }
            });


            view.setTag(holder);
            convertView = view;
        }

        // ViewHolder pattern has been applied, we already have our view items
        else {
            holder = ((ViewHolder) convertView.getTag());
        }

        // Stored on every call, including for recycled views, because applyMapSettings reads it
        // when the layout listener fires.
        this.context = context;

        return convertView;
    }


    @Override
    protected void onCameraMoving(CameraPosition cameraPosition) {

        if (cameraPosition != null) {
            geofenceSetting.getLocation().getLatitude().setLatitude(cameraPosition.target.latitude);
            geofenceSetting.getLocation().getLongitude().setLongitude(cameraPosition.target.longitude);
        }
        if (viewHolder.circle != null) {
            LatLng target = cameraPosition.target;
            viewHolder.circle.setCenter(new LatLng(target.latitude, target.longitude));
            viewHolder.circle.setVisible(false);
        }

        super.onCameraMoving(cameraPosition);
    }


    /**
     * Fills the radius text from a format resource, resizes any existing circle, and refits the
     * camera.
     */
    public void updateRadiusLabel(Context context, int radius_m, String radiusLabel) {

        if (viewHolder != null) {

            viewHolder.radiusText.setText(String.format(context.getString(StringResources.devicesettings_geofence_map_radius_format), radiusLabel));

            if (viewHolder.circle != null) viewHolder.circle.setRadius(radius_m);

            updateCameraBounds(radius_m);
        }
    }


    /**
     * Fits the camera to points placed 2 × radius_m from the center to the north, east, south and
     * west. For radius_m = 100 they lie 200 m out, so the box is about 400 m across and the circle
     * fills about half its width; the move has no animation and no padding.
     */
    public void updateCameraBounds(int radius_m) {

        if (viewHolder != null && viewHolder.googleMap != null) {

            LatLng latLng = new LatLng(geofenceSetting.getLocation().getLatitude().getLatitude(), geofenceSetting.getLocation().getLongitude().getLongitude());

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng minBoundsN = SphericalUtil.computeOffset(latLng, radius_m * 2, 0);
            LatLng minBoundsE = SphericalUtil.computeOffset(latLng, radius_m * 2, 90);
            LatLng minBoundsS = SphericalUtil.computeOffset(latLng, radius_m * 2, 180);
            LatLng minBoundsW = SphericalUtil.computeOffset(latLng, radius_m * 2, 270);

            LatLngBounds bounds = builder.include(minBoundsN).include(minBoundsE).include(minBoundsS).include(minBoundsW).build();

            viewHolder.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
    }


    /**
     * Extends the map holder with the radius label and the lazily created circle; one instance
     * sits in each inflated view's tag.
     */
    private class ViewHolder extends MapHolder {

        public TextView radiusText = null;
        public Circle circle = null;
    }
}
