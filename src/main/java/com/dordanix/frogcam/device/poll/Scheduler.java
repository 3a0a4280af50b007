package com.dordanix.frogcam.device.poll;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Date;

public class Scheduler
{
	private long                     timeout = 0;
	private long                     period = 0;
	private WeakReference<DeviceTask> owner;
	private Callback                 listener;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so construct this on a
	 * Looper thread.
	 */
	private Handler                  handler = new Handler();
	private Date                     startedAt = null;
	private Date                     deadline = null;
	
	// Reports elapsed time every period and marks the task ready once the timeout has passed.
	private Runnable ticker = new Runnable()
	{
		@Override
		public void run()
		{
			DeviceTask task = owner.get();
			
			// The task is held weakly; once it is collected, polling stops.
			if (task == null)
			{
				cancel();
				return;
			}
			
			if (task.getState() == TaskState.INVALIDATED)
			{
				cancel();
				return;
			}
			
			Date current = new Date();
			long elapsedMillis = current.getTime() - startedAt.getTime();
			
			if (listener != null)
				listener.onTick(elapsedMillis, task);
			
			// The deadline is checked after onTick, so the final tick reports elapsed past the
			// timeout. With timeout 1000 and period 300, ticks come near 0, 300, 600, 900 and
			// 1200, and onReady comes on the 1200 tick.
			if (deadline.before(current))
			{
				cancel();
				// onTick may have invalidated the task, so check again before marking it READY.
				if (task.getState() == TaskState.INVALIDATED)
				{
					return;
				}
				task.setState(TaskState.READY);
				
				if (listener != null)
					listener.onReady(task);
			}
			
			// Any state change made by a listener ends the repost loop.
			if (task.getState() == TaskState.SCHEDULED)
				handler.postDelayed(this, period);
		}
	};
	
	public Scheduler(long timeout, long period, DeviceTask task, Callback listener)
	{
		this.timeout = timeout;
		this.period = period;
		this.owner = new WeakReference<DeviceTask>(task);
		this.listener = listener;
	}
	
	public boolean start()
	{
		DeviceTask task = owner.get();
		
		if (task == null) return false;
		
		final TaskState initialState = task.getState();
		// READY or INITIALIZED tasks can be started again.
		if (
			initialState == TaskState.INVALIDATED ||
			initialState == TaskState.SCHEDULED ||
			initialState == TaskState.IN_PROGRESS)
			return false;
		
		task.setState(TaskState.SCHEDULED);
		task.setScheduler(this);
		
		startedAt = new Date();
		deadline = new Date(startedAt.getTime() + timeout);
		// The first tick runs on the next loop pass, with elapsed near 0.
		handler.post(ticker);
		return true;
	}
	
	public void cancel()
	{
		if (owner.get() != null)
		{
			owner.get().setScheduler(null);
		}
		
		handler.removeCallbacks(ticker);
	}
	
	public interface Callback
	{
		void onTick(long elapsedMillis, DeviceTask task);
		void onReady(DeviceTask task);
	};
}
