/*
 * One schedule entry made of repeat days, a start time and an end time, built either from an API
 * TimeSchedule or from each part's no-argument default. toSettings converts the parts back for
 * TimeSchedules.toData, and change flags cascade to all three parts.
 */
package device.settings.group;

import app.camera.motion.DaysSetting;
import app.model.setting.AbstractBooleanSetting;
import app.settings.levels.FromTimeSetting;
import app.settings.levels.ToTimeSetting;

public class TimeSchedule extends AbstractBooleanSetting {
    private DaysSetting repeatDays = null;
    private FromTimeSetting startTime = null;
    private ToTimeSetting endTime = null;

    public TimeSchedule(com.dordanix.frogcam.base.api.data.weekday.TimeSchedule schedule){
        super(null);

        // The API schedule must be non-null; its days, from and to values each seed one child.
        repeatDays = new DaysSetting(schedule.getDays());
        startTime = new FromTimeSetting(schedule.getFrom());
        endTime = new ToTimeSetting(schedule.getTo());
    }

    public TimeSchedule(){
        super(null);
        repeatDays = new DaysSetting();
        startTime = new FromTimeSetting();
        endTime = new ToTimeSetting();
    }

    @Override
    public boolean isEnabled() {
        // An edit to any one part marks the whole entry as edited.
        return (repeatDays.isChanged() || startTime.isChanged() || endTime.isChanged());
    }

    @Override
    public String getKey() {
        return "timeSchedules.timeSchedule";
    }

    public FromTimeSetting getStartTime() {
        return startTime;
    }

    /**
     * Protected, so TimeSchedules in this package can call it when building the API list.
     */
    protected com.dordanix.frogcam.base.api.data.weekday.TimeSchedule toSettings() {
        return new com.dordanix.frogcam.base.api.data.weekday.TimeSchedule(repeatDays.getApiDays(), startTime.getTimeOfDay(), endTime.getTimeOfDay());
    }

    public DaysSetting getRepeatDays() {
        return repeatDays;
    }

    public ToTimeSetting getEndTime() {
        return endTime;
    }

    @Override
    public void setChanged(boolean changed) {
        this.changed = changed;
        repeatDays.setChanged(changed);
        startTime.setChanged(changed);
        endTime.setChanged(changed);
    }
}
