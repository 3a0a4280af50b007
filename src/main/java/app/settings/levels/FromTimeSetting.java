package app.settings.levels;

import app.model.setting.TimeOfDay;
import com.dordanix.frogcam.base.api.data.weekday.HourMinute;

// Time setting marking the start of a time range.
public class FromTimeSetting extends TimeOfDay {
    public FromTimeSetting() {
        // Without an argument the range starts at 00:00. The key "from" pairs with ToTimeSetting's
        // "to".
        super(new HourMinute(0, 0));
    }
    public FromTimeSetting(HourMinute hourMinute) {
        super(hourMinute);
    }

    @Override
    public String getKey() {
        return "from";
    }
}
