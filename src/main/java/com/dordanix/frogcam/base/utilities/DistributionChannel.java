/*
 * Distribution channels; ImageUtils enables Picasso logging on every channel except STORE.
 */
package com.dordanix.frogcam.base.utilities;

public enum DistributionChannel {

    RC,
    STORE

}
