/*
 * Days of the week, declared Monday first (ordinal 0) and written in JSON as upper-case names.
 */
package com.dordanix.frogcam.base.api.data.weekday

import com.google.gson.annotations.SerializedName

enum class Weekday {
    @SerializedName("MONDAY")
    Monday,

    @SerializedName("TUESDAY")
    Tuesday,

    @SerializedName("WEDNESDAY")
    Wednesday,

    @SerializedName("THURSDAY")
    Thursday,

    @SerializedName("FRIDAY")
    Friday,

    @SerializedName("SATURDAY")
    Saturday,

    @SerializedName("SUNDAY")
    Sunday;

    /**
     * The when has no else branch, so adding a new constant stops compilation until that constant
     * is classified here.
     */
    fun isWeekday(): Boolean {
        return when(this) {
            Monday, Tuesday, Wednesday, Thursday, Friday -> true
            Saturday, Sunday -> false
        }
    }


}
