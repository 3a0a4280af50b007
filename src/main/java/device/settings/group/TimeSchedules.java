/*
 * Holds an array of TimeSchedule entries as its value, built from an API schedule list or left
 * empty. It finds entries by day or by identity, converts them back to an API list and cascades
 * change resets to every entry. Whether it counts as edited depends on the entries' flags.
 */
package device.settings.group;

import app.camera.motion.DayOption;
import app.model.setting.AbstractBooleanSetting;
import com.dordanix.frogcam.base.api.data.weekday.TimeScheduleList;

public class TimeSchedules extends AbstractBooleanSetting {

    public TimeSchedules(TimeScheduleList schedules){
        super(null);

        // Entries keep the API list's order, one TimeSchedule per element.
        TimeSchedule[] temp = new TimeSchedule[schedules.size()];
        for (int i = 0; i < schedules.size(); i++) {
            temp[i] = new TimeSchedule(schedules.get(i));
        }
        value = temp;
    }

    public TimeSchedules() {
        super(null);
        // Starts with an empty array rather than null, so lookups and toData see zero entries.
        value = new TimeSchedule[0];
    }

    public void setSchedules(TimeSchedule[] schedules) {
        // Replacing with a different array marks a change even with identical entries, since array
        // equals compares identity; passing null when already null clears the flag.
        if(schedules == null && getSchedules() == null)
            changed = false;
        else if(schedules == null && getSchedules() != null)
            changed = true;
        else if(schedules != null && getSchedules() == null)
            changed = true;
        else if(schedules.length != getSchedules().length)
            changed = true;
        else if(!schedules.equals(getSchedules()))
            changed = true;

        this.value = schedules;
    }

    public TimeSchedule findScheduleFor(DayOption dayOption) {
        TimeSchedule[] schedules = getSchedules();
        if(schedules == null)
            return null;
        for(TimeSchedule schedule : schedules) {
            // Returns the first entry for which isOnlySelected holds for the day; null when none
            // matches.
            if(schedule.getRepeatDays().isOnlySelected(dayOption))
                return schedule;
        }

        return null;
    }

    public int indexOf(TimeSchedule other) {
        TimeSchedule[] schedules = getSchedules();
        if(schedules == null)
            return -1;
        for(int i=0; i<schedules.length; i++) {
            // Identity comparison, so an equal but distinct entry gives -1.
            if(schedules[i] == other)
                return i;
        }
        return -1;
    }

    @Override
    public boolean isEnabled() {
        // Only the entries' flags are consulted, not the flag set by setSchedules.
        if(getSchedules() == null)
            return false;

        for(TimeSchedule schedule : getSchedules()) {
            if(schedule.isChanged())
                return true;
        }

        return false;
    }

    @Override
    public String getKey() {
        return "timeSchedules";
    }

    public TimeSchedule[] getSchedules() {
        return (TimeSchedule[])value;
    }

    public TimeScheduleList toData() {
        TimeScheduleList out = new TimeScheduleList();
        if(getSchedules() == null)
            return out;
        for(TimeSchedule schedule : getSchedules()) {
            out.add(schedule.toSettings());
        }

        return out;
    }

    @Override
    public void setChanged(boolean changed) {
        this.changed = changed;
        if(getSchedules() != null){
            for(TimeSchedule schedule : getSchedules()){
                schedule.setChanged(changed);
            }
        }
    }
}
