/*
 * A named, Serializable ArrayList of plain String entries that adds no members.
 */
package com.dordanix.frogcam.base.api.data

import java.io.Serializable

class Timezones : ArrayList<String>(), Serializable
