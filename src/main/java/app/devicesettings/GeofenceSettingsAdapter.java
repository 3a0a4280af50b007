/*
 * Builds the list of sections for the geofence settings screen from a GeofenceGroup. The adapter
 * keeps its own enabled flag. That flag starts from the group's active state and is later set by
 * the owning screen through setGeofenceEnabled. createSections reads the flag to decide whether
 * only the switch section is shown, or also the map, the radius slider and the action toggles.
 * Turning the switch on enables nothing directly: it leaves the switch unchecked and asks the
 * listener to start enabling. Turning it off clears the action values, drops the flag, asks the
 * listener to reset the location and rebuilds the list.
 */
package app.devicesettings;

import android.content.Context;
import android.widget.ToggleButton;

import app.drawable.StringResources;
import app.ui.binding.ToggleButtonBinding;
import app.ui.binding.geofence.GeofenceMapBinding;
import app.ui.binding.geofence.GeofenceRadiusBinding;
import device.settings.group.GeofenceGroup;
import app.camera.settings.DetectionRange;
import app.camera.settings.GeofenceRadiusSetting;

import com.dordanix.frogcam.base.SeekBar;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.ListSection;
import com.dordanix.frogcam.base.list.item.SectionDescriptionListItem;
import com.dordanix.frogcam.base.list.item.SectionHeaderListItem;
import com.dordanix.frogcam.base.list.item.SliderListItem;
import com.dordanix.frogcam.base.list.item.SwitchListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class GeofenceSettingsAdapter extends BaseListAdapter {

    /**
     * Callbacks raised from the switch row; the owner does the actual work, such as obtaining a
     * location or resetting values.
     */
    public interface OnGeofenceActionListener {

        /**
         * Raised when the user switches geofencing on. The switch stays off, so the full list
         * appears only after the owner calls setGeofenceEnabled(true) and refresh.
         */
        void onEnableRequested();

        /**
         * Raised after the switch is turned off and the group's notification and recording values
         * are cleared, and before the list is rebuilt.
         */
        void onDefaultLocationRequested();
    }

    /**
     * Edited in place: the toggles and the slider bind to its members, so their changes land
     * directly in this group.
     */
    private GeofenceGroup geofenceItem;

    /**
     * After construction this flag is independent of the group's active state; createSections uses
     * it to choose which sections to build.
     */
    private boolean geofenceEnabled;

    /**
     * Reassigned on each createSections call, so the slider callback always updates the map row of
     * the latest build.
     */
    private GeofenceMapBinding radiusRow;

    /**
     * May stay null; each call through it is null-checked.
     */
    private OnGeofenceActionListener listener;

    /**
     * isActive is read once here, so the flag starts out matching the group; geofenceItem must not
     * be null because it is dereferenced.
     */
    public GeofenceSettingsAdapter(Context context, GeofenceGroup geofenceItem) {
        super(context);
        this.geofenceItem = null;
        this.geofenceEnabled = false;
        this.radiusRow = null;
        this.listener = null;
        this.geofenceItem = geofenceItem;
        this.geofenceEnabled = geofenceItem.isActive();
    }

    public boolean isGeofenceEnabled() {
        return this.geofenceEnabled;
    }

    /**
     * Adds the row layouts used by this adapter's items to the base set; being a LinkedHashSet, it
     * keeps insertion order and holds each id once.
     */
    @Override
    public LinkedHashSet<Integer> getLayoutIds() {
        AdapterContext adapterContext = this.getAdapterContext();
        LinkedHashSet<Integer> viewTypes = super.getLayoutIds();
        viewTypes.add(SwitchListItem.getLayoutId(adapterContext));
        viewTypes.add(SwitchListItem.getLayoutId(adapterContext));
        viewTypes.add(SliderListItem.getLayoutId(adapterContext));
        viewTypes.add(GeofenceMapBinding.getLayoutId(adapterContext));
        return viewTypes;
    }

    /**
     * Only stores the flag; the caller must call refresh for sections to appear or disappear.
     */
    public void setGeofenceEnabled(boolean enabled) {
        this.geofenceEnabled = enabled;
    }

    /**
     * Builds new item objects on every call. With the flag false the result holds one section;
     * with it true it holds four: switch, map, radius slider and actions.
     */
    @Override
    protected List<ListSection> createSections() {
        List<ListItem> items = new ArrayList<ListItem>();
        ListSection section = new ListSection();
        section.setFooter(new SectionDescriptionListItem(SkinStringResolver.getInstance().resolveResId(context, StringResources.devicesettings_geofence_enabled_description)));
        section.setBottomSpacing(30);

        SwitchListItem switchItem = new SwitchListItem();
        switchItem.setLabel(context.getString(StringResources.devicesettings_geofence_enabled_row));
        switchItem.setEventLabel("Geofence");
        switchItem.setChecked(this.geofenceEnabled);
        switchItem.setOnToggleListener(new SwitchListItem.OnToggleListener() {

            @Override
            public void onToggled(SwitchListItem item, ToggleButton toggleButton, boolean isChecked) {

                // The two paths differ: switching on only delegates to the listener, while
                // switching off changes state here.
                if (isChecked) {

                    /* Stays unchecked until the location has been retrieved */
                    switchItem.setChecked(false);

                    if (GeofenceSettingsAdapter.this.listener != null) {
                        GeofenceSettingsAdapter.this.listener.onEnableRequested();
                    }
                } else {
                    // The action values are cleared in the group before the flag drops, so the
                    // hidden toggles hold false.
                    GeofenceSettingsAdapter.this.geofenceItem.getNotifications().setValue(false);
                    GeofenceSettingsAdapter.this.geofenceItem.getRecording().setValue(false);
                    GeofenceSettingsAdapter.this.geofenceEnabled = false;

                    if (GeofenceSettingsAdapter.this.listener != null) {
                        GeofenceSettingsAdapter.this.listener.onDefaultLocationRequested();
                    }

                    // With the flag now false, the rebuild leaves only the switch section.
                    GeofenceSettingsAdapter.this.refresh();
                }
            }
        });
        items.add(switchItem);
        section.setItems(items);

        List<ListItem> radiusItems = new ArrayList<ListItem>();
        ListSection radiusSection = new ListSection();
        // Kept in a field because the slider callback below updates this row's label.
        this.radiusRow = new GeofenceMapBinding(this.geofenceItem.getGeofence());
        radiusItems.add(this.radiusRow);
        radiusSection.setItems(radiusItems);

        List<ListItem> radiusSettingsItems = new ArrayList<ListItem>();
        ListSection radiusSettingsSection = new ListSection();
        radiusSettingsSection.setHeader(new SectionHeaderListItem(context.getString(StringResources.devicesettings_geofence_radius_section)));
        radiusSettingsSection.setFooter(new SectionDescriptionListItem(SkinStringResolver.getInstance().resolveResId(context, StringResources.devicesettings_geofence_radius_description)));
        // The slider binds to the geofence's radius setting, which the callback reads back as the
        // selected DetectionRange.
        SliderListItem radiusItem = new GeofenceRadiusBinding(this.geofenceItem.getGeofence().getRadius());
        radiusItem.setOnSliderChangeListener(new SliderListItem.OnSliderChangeListener() {

            @Override
            public void onChanged(SliderListItem item, SeekBar seekBar, int progress, int fromTouch) {

                // The range comes from the group, not from progress. The map row receives both the
                // range's meter value and the text of its label resource.
                DetectionRange range = GeofenceSettingsAdapter.this.geofenceItem.getGeofence().getRadius().getSelectedRadius();
                GeofenceSettingsAdapter.this.radiusRow.updateRadiusLabel(GeofenceSettingsAdapter.this.context, GeofenceRadiusSetting.getRadiusMeters(range), context.getString(GeofenceRadiusSetting.getLabelResId(range)));
            }
        });
        radiusSettingsItems.add(radiusItem);
        radiusSettingsSection.setItems(radiusSettingsItems);

        List<ListItem> actionsItems = new ArrayList<ListItem>();
        ListSection actionsSection = new ListSection();
        actionsSection.setHeader(new SectionHeaderListItem(context.getString(StringResources.devicesettings_geofence_actions_section)));
        actionsSection.setHeaderHeight(30);
        // Both toggles bind directly to the group's notification and recording values.
        ToggleButtonBinding toggle1 = new ToggleButtonBinding(this.geofenceItem.getNotifications());
        toggle1.setLabel(context.getString(StringResources.devicesettings_geofence_action_notifications_enabled_row));
        toggle1.setEventLabel("Notifications");
        actionsItems.add(toggle1);

        ToggleButtonBinding toggle2 = new ToggleButtonBinding(this.geofenceItem.getRecording());
        toggle2.setLabel(context.getString(StringResources.devicesettings_geofence_action_recording_enabled_row));
        toggle2.setEventLabel("Recording");
        actionsItems.add(toggle2);

        actionsSection.setItems(actionsItems);

        List<ListSection> sections = new ArrayList<ListSection>();
        sections.add(section);

        // The map, slider and action sections are added only while the flag is set.
        if (this.geofenceEnabled) {
            sections.add(radiusSection);
            sections.add(radiusSettingsSection);
            sections.add(actionsSection);
        }
        return sections;
    }

    public void setListener(OnGeofenceActionListener listener) {
        this.listener = listener;
    }
}
