package app.settings.levels;

import app.model.setting.TimeOfDay;
import com.dordanix.frogcam.base.api.data.weekday.HourMinute;

// Time setting marking the end of a time range.
public class ToTimeSetting extends TimeOfDay {
    public ToTimeSetting() {
        // Default end is 00:00, the same as FromTimeSetting's default start.
        super(new HourMinute(0, 0));
    }

    public ToTimeSetting(HourMinute hourMinute) {
        super(hourMinute);
    }

    @Override
    public String getKey() {
        return "to";
    }
}
