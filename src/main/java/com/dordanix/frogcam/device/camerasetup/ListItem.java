package com.dordanix.frogcam.device.camerasetup;

import android.graphics.drawable.Drawable;

import com.dordanix.frogcam.base.api.data.device.CameraType;
import com.dordanix.frogcam.device.DeviceObserver;

/**
 * Immutable display entry; every field is final and set once, so a change means building a new
 * item.
 */
public class ListItem implements DeviceObserver
{
	public final CameraType      source;
	public final String           title;
	public final String           subtitle;
	public final String           summary;
	public final String           label;
	public final Priority         priority;
	public final Drawable         icon;
	public final CameraSetupStep  action;
	
	/**
	 * Values are stored as given, with no null checks or copies.
	 */
	public ListItem(
		CameraType      source,
		String           title,
		String           subtitle,
		String           summary,
		String           label,
		Priority         priority,
		Drawable         icon,
		CameraSetupStep  action)
	{
		this.source = source;
		this.title = title;
		this.subtitle = subtitle;
		this.summary = summary;
		this.priority = priority;
		this.label = label;
		this.icon = icon;
		this.action = action;
	}
}
