package com.dordanix.frogcam.device.poll;

/**
 * Held in an EnumSet, so adding a flag twice has no effect.
 */
public enum TaskFlag
{
	DEVICE_OPERATING_STATUS,
	PREVIEW_IMAGE,
	UNREAD_EVENT_COUNT,
}
