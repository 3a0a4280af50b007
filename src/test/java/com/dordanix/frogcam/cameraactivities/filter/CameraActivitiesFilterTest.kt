package com.dordanix.frogcam.cameraactivities.filter

import android.os.Parcel
import com.dordanix.frogcam.base.api.data.EventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraActivitiesFilterTest {

    @Test
    fun byDefaultEveryDetectionEventOfEveryCameraIsRequested() {
        val filter = CameraActivitiesFilter()
        assertTrue(filter.isDefault)
        assertEquals("Motion,Noise,MotionNoise", filter.eventTypeNames)
        assertNull(filter.deviceUuids)
    }

    @Test
    fun aChosenCameraOrDroppedTypeNarrowsTheRequestAndSurvivesTheDialog() {
        val filter = CameraActivitiesFilter()
        filter.deviceIds.add("cam-1")
        filter.deviceIds.add("cam-2")
        filter.eventTypes.remove(EventType.NOISE)
        filter.eventTypes.remove(EventType.MOTION_NOISE)
        assertFalse(filter.isDefault)

        val copy = CameraActivitiesFilter(filter)
        copy.deviceIds.clear()
        assertEquals("cam-1,cam-2", filter.deviceUuids)

        val parcel = Parcel.obtain()
        filter.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = CameraActivitiesFilter.CREATOR.createFromParcel(parcel)
        assertEquals("Motion", restored.eventTypeNames)
        assertEquals(listOf("cam-1", "cam-2"), restored.deviceIds)
    }
}
