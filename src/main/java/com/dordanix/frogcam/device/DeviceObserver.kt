/*
 * Empty marker type; it declares no methods.
 */
package com.dordanix.frogcam.device

interface DeviceObserver
