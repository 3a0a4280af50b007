/*
 * A named, Serializable ArrayList of Artifact entries that adds no members.
 */
package com.dordanix.frogcam.base.api.data

import java.io.Serializable

class Artifacts : ArrayList<Artifact>(), Serializable
