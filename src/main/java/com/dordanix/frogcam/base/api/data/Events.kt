/*
 * A named, Serializable ArrayList of Event entries with no behavior of its own.
 */
package com.dordanix.frogcam.base.api.data

import java.io.Serializable

class Events : ArrayList<Event>(), Serializable
