/*
 * A named, Serializable ArrayList of Order entries with no behavior of its own.
 */
package com.dordanix.frogcam.base.api.data

import java.io.Serializable

class Orders : ArrayList<Order>(), Serializable
