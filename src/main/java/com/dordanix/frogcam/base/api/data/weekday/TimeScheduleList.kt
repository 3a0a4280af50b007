/*
 * A concrete subclass, so Gson takes the TimeSchedule element type from the generic superclass
 * without needing a type token.
 */
package com.dordanix.frogcam.base.api.data.weekday

import java.io.Serializable

class TimeScheduleList : ArrayList<TimeSchedule>(), Serializable
