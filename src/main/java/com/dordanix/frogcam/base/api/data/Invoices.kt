/*
 * A named, Serializable ArrayList of Invoice entries with no behavior of its own.
 */
package com.dordanix.frogcam.base.api.data

import java.io.Serializable

class Invoices  : ArrayList<Invoice>(), Serializable
