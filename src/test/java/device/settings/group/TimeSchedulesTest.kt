package device.settings.group

import app.camera.motion.DayOption
import com.dordanix.frogcam.base.api.data.weekday.HourMinute
import com.dordanix.frogcam.base.api.data.weekday.TimeScheduleList
import com.dordanix.frogcam.base.api.data.weekday.Weekday
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import com.dordanix.frogcam.base.api.data.weekday.TimeSchedule as ApiTimeSchedule

class TimeSchedulesTest {

    private fun schedule(vararg days: Weekday) = ApiTimeSchedule(days.toList(), HourMinute(8, 0), HourMinute(18, 30))

    @Test
    fun aDayGroupIsChosenOnlyWhenAllItsDaysAreScheduled() {
        val list = TimeScheduleList()
        list.add(schedule(Weekday.Monday, Weekday.Tuesday, Weekday.Wednesday, Weekday.Thursday, Weekday.Friday))
        list.add(schedule(Weekday.Saturday))
        val schedules = TimeSchedules(list)

        val weekdays = schedules.findScheduleFor(DayOption.WEEKDAYS)
        assertArrayEquals(arrayOf(DayOption.WEEKDAYS), weekdays.repeatDays.selectedDays)
        assertEquals(0, schedules.indexOf(weekdays))
        // Saturday alone is not the weekend: that schedule has no day option
        assertEquals(0, schedules.schedules[1].repeatDays.selectedDays.size)
        assertNull(schedules.findScheduleFor(DayOption.WEEKEND))
        assertEquals(list[0], schedules.toData()[0])
    }

    @Test
    fun aChosenDayGroupIsSentAsItsDays() {
        val schedule = TimeSchedule()
        schedule.repeatDays.onSelected(DayOption.WEEKEND)
        val schedules = TimeSchedules()
        schedules.setSchedules(arrayOf(schedule))
        assertEquals(listOf(Weekday.Saturday, Weekday.Sunday), schedules.toData()[0].days)
        assertEquals(schedule, schedules.findScheduleFor(DayOption.WEEKEND))
    }
}
