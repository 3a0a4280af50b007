package com.dordanix.frogcam.device.poll;

/**
 * Scheduler.start refuses SCHEDULED, IN_PROGRESS and INVALIDATED tasks.
 */
public enum TaskState
{
	INITIALIZED,
	READY,
	SCHEDULED,
	IN_PROGRESS,
	INVALIDATED,
}
