/*
 * A named, Serializable ArrayList of Subscription entries that adds no members.
 */
package com.dordanix.frogcam.base.api.data

import java.io.Serializable

class Subscriptions : ArrayList<Subscription>(), Serializable
