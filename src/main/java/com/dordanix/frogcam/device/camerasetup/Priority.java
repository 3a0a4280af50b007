package com.dordanix.frogcam.device.camerasetup;

/**
 * Declaration order fixes ordinal(), so reordering changes any ordinal-based comparison.
 */
public enum Priority
{
	NONE,
	PRIMARY,
	SECONDARY,
}
