/*
 * Immutable holder describing one device by its name, serial number, description, icon and
 * subscription, all set once in the constructor and exposed as public final fields.
 */
package app.prinotor;

import android.graphics.drawable.Drawable;

import com.dordanix.frogcam.base.api.data.Subscription;
import com.dordanix.frogcam.device.DeviceObserver;

/**
 * Describes a device
 */
public class DeviceSummary implements DeviceObserver {

  public final String name;
  public final String serialNumber;
  public final String description;
  public final Drawable icon;
  public final Subscription subscription;

  /**
   * No argument is checked, so any field may be null.
   */
  public DeviceSummary(String name,
                       String serialNumber,
                       String description,
                       Drawable icon,
                       Subscription subscription) {

    this.name = name;
    this.serialNumber = serialNumber;
    this.description = description;
    this.icon = icon;
    this.subscription = subscription;
  }
}
