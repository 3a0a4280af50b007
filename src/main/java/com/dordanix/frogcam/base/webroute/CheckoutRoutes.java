/*
 * Builds the web route for an inactive device's checkout: the profile's shop URL gets the device
 * UUID put into its placeholder, and the route gets success and failure patterns but no cancel
 * pattern.
 */
package com.dordanix.frogcam.base.webroute;

import android.content.Context;

import com.dordanix.frogcam.base.UserSession;

public class CheckoutRoutes {
  public static String inactiveDeviceRouteKey = "Shop_Checkout_Inactive_Device";

  public static WebRoute forInactiveDevice(Context context, String deviceUuid) {
    String productsUrl = UserSession.getInstance().getProfile().getShopActivateRetailCamUrl();
    String checkoutUrl = productsUrl.replace(".device_uuid.", deviceUuid);
    WebRoute route =
        new WebRoute(inactiveDeviceRouteKey, checkoutUrl,
        "https://appcallback.example", "success", "failure", null);

    return route;
  }
}
