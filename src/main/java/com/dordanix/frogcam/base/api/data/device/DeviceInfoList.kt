/*
 * A named, serializable ArrayList of DeviceInfo that can serve as a concrete class token.
 */
package com.dordanix.frogcam.base.api.data.device

import java.io.Serializable
import java.util.ArrayList

class DeviceInfoList : ArrayList<DeviceInfo>(), Serializable
