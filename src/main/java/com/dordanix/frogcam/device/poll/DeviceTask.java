package com.dordanix.frogcam.device.poll;

import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.device.DeviceObserver;
import com.dordanix.frogcam.device.DeviceViewHolder;

import java.util.EnumSet;

/**
 * Pairs device data with its view holder and an optional Scheduler, which attaches and detaches
 * itself.
 */
public class DeviceTask implements DeviceObserver
{
	private Device                 data;
	private DeviceViewHolder       device;
	private Scheduler              scheduler;
	private EnumSet<TaskFlag>      flags;
	private TaskState              state;
	private boolean                dirty;
	
	/**
	 * Starts INITIALIZED, with no flags, not dirty, and no view holder or scheduler yet.
	 */
	public DeviceTask(Device data)
	{
		this.data = data;
		this.state = TaskState.INITIALIZED;
		this.flags = EnumSet.noneOf(TaskFlag.class);
		this.dirty = false;
	}
	
	public Device            getData()                      { return this.data; }
	public Scheduler         getScheduler()                 { return this.scheduler; }
	public TaskState         getState()                     { return this.state; }
	public DeviceViewHolder  getDevice()                    { return this.device; }
	public boolean           hasFlags()                     { return !this.flags.isEmpty(); }
	/**
	 * Does not require READY: any state except INVALIDATED passes once the holder is bound to the
	 * same device.
	 */
	public boolean           isReady()                      { return device != null && data.isSameDevice(device.getDeviceStatus()) && state != TaskState.INVALIDATED; }
	public boolean           isDirty()                      { return this.dirty; }
	public void              setData(Device data)           { this.data = data; } 
	public boolean           hasFlag(TaskFlag flag)         { return this.flags.contains(flag); }
	public void              removeFlag(TaskFlag flag)      { this.flags.remove(flag); }
	public void              setState(TaskState state)      { this.state = state; }
	public void              setDirty(boolean dirty)        { this.dirty = dirty; }
	public void              setScheduler(Scheduler timer)  { this.scheduler = timer; }
	public void              addFlag(TaskFlag flag)         { this.flags.add(flag); }
	public void              setDevice(DeviceViewHolder vh) { this.device = vh; }
	/**
	 * True only while a Scheduler is attached; Scheduler.cancel clears it, but the state is left
	 * unchanged.
	 */
	public boolean           isSettled()                    { return this.scheduler != null; }
}
