/*
 * Binds a GeofenceRadiusSetting to a slider whose positions are the indexes of
 * DetectionRange.values().
 */
package app.ui.binding.geofence;

import app.camera.settings.DetectionRange;
import app.camera.settings.GeofenceRadiusSetting;

import com.dordanix.frogcam.base.SeekBar;
import com.dordanix.frogcam.base.list.item.SliderListItem;

public class GeofenceRadiusBinding extends SliderListItem {

    private GeofenceRadiusSetting radiusSetting = null;


    public GeofenceRadiusBinding(GeofenceRadiusSetting radiusSetting) {
        this.radiusSetting = radiusSetting;
        offset = 0;
        // With four ranges max is 3, so the slider covers indexes 0 to 3 and onSliderChanged can
        // index the array directly.
        max = DetectionRange.values().length - 1;

        // Starts the slider at the index of the selected range; if no range matches, value keeps
        // the base item's default.
        for (int i = 0; i < DetectionRange.values().length; i++) {
            if (DetectionRange.values()[i] == radiusSetting.getSelectedRadius()) {
                value = i;
                break;
            }
        }
    }


    @Override
    public String getTitle() {

        return "Geofence Radius";
    }


    @Override
    protected void onSliderChanged(SeekBar seekBar, int value, int valueCapped) {
        radiusSetting.setSelected(DetectionRange.values()[value]);
        super.onSliderChanged(seekBar, value, valueCapped);
    }
}
