/*
 * Holds a device id string given to the constructor; there is no setter, so getValue returns that
 * same value.
 */
package com.dordanix.frogcam.base;

import com.dordanix.frogcam.device.DeviceObserver;

/**
 * Holds a device id.
 */

public class DeviceId implements DeviceObserver {

    private String value = null;

    public DeviceId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
