/*
 * Turns a map of Setting objects, keyed by name, into the grouped rows of a device settings list
 * and passes row clicks and toggles to a DeviceSettingsListener. setSettings and setCapabilities
 * supply the data. refresh calls createSections when no sections exist yet, and createSections
 * asks each build method, in a fixed order, for its section and skips any that come back null.
 * Each build method caches its section in a field, so repeated calls return the same object until
 * rebuild clears all eight fields. Detail strings such as sensitivity text or on/off labels are
 * computed once, when a section is built.
 */
package app.devicesettings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ToggleButton;

import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.ui.binding.IntSeekBarBinding;
import app.ui.binding.ToggleButtonBinding;
import app.model.setting.BooleanSetting;
import app.model.setting.IntSetting;
import app.model.setting.Setting;
import app.camera.motion.EnabledEventTypesSetting;
import device.settings.flag.AudioEnabledSetting;
import device.settings.flag.FlipImageEnabledSetting;
import device.settings.flag.MirrorImageEnabledSetting;
import device.settings.flag.MotionDetectionEnabledSetting;
import device.settings.flag.NoiseDetectionEnabledSetting;
import device.settings.flag.ScheduleEnabledSetting;
import device.settings.flag.StatusLightEnabledSetting;
import device.settings.group.GeofenceGroup;
import device.settings.group.NotificationConfiguration;
import app.settings.levels.MicSensitivitySetting;
import app.settings.levels.MotionDetectionSensitivitySetting;
import app.settings.levels.NoiseDetectionSensitivitySetting;
import app.settings.levels.SpeakerLoudnessSetting;
import app.camera.settings.FlashLedModeSetting;
import app.camera.settings.NightVisionModeSetting;
import app.camera.settings.NotificationGapSetting;
import app.camera.settings.SensitivityLevel;
import app.camera.settings.StreamQualitySetting;
import app.settings.text.DisplayNameSetting;

import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.api.data.device.configuration.StreamQuality;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.ListSection;
import com.dordanix.frogcam.base.list.item.SectionHeaderListItem;
import com.dordanix.frogcam.base.list.item.SliderListItem;
import com.dordanix.frogcam.base.list.item.SwitchListItem;
import com.dordanix.frogcam.base.list.item.TwoLineListItem;
import com.dordanix.frogcam.shop.model.BillingInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 *  A class for creating and sorting sections for the device settings
 *  listview.
 *
 */
public class DeviceSettingsSections extends BaseListAdapter
{
	/**
	 * Receives the actions of the list rows. Every row handler checks for a null listener before
	 * calling, so none of these methods are called until setListener has supplied one.
	 */
	public interface DeviceSettingsListener
	{
		void onDisplayNameClicked();
		void onVideoQualityClicked();
		void onNightVisionModeClicked();
		void onFlashLedModeClicked();
		void onMotionSensitivityClicked();
		void onGeofenceClicked();
		void onEventTypesClicked();
		void onNotificationGapClicked();
		void onTimeScheduleClicked();
		void onScheduleClicked();
		/**
		 * Called from the noise detection toggle row with the setting object that row is bound to,
		 * not with the new checked state.
		 */
		void onNoiseDetectionChanged(NoiseDetectionEnabledSetting noiseDetectionSetting);
		void onNoiseSensitivityClicked();
		/**
		 * Called from the audio toggle row with its bound setting, in the same way as the noise
		 * detection callback.
		 */
		void onAudioEnabledChanged(AudioEnabledSetting audioEnabledSetting);
		/**
		 * Called instead of onVideoQualityClicked when billing exists and reports no active
		 * subscription.
		 */
		void onUpgradeVideoQualityClicked();
	}
	
	/**
	 * Compared with the session's last device in createSections to decide whether the geofence
	 * section is added. It is dereferenced whenever the session has a last device, so it must be
	 * set before sections are created in that case.
	 */
	private Device capabilities		= null;
	/**
	 * Names such as "motionDetectionEnabled" mapped to settings. Each lookup is cast to a concrete
	 * type, so a key mapped to a different type throws ClassCastException, and a missing key
	 * simply drops its row.
	 */
	private Map<String, Setting> settings = null;
	
	/**
	 * Cached sections, one per group. Null means either not built yet or built with no rows; in
	 * the second case the build is retried on the next call.
	 */
	private ListSection generalSection = null;
	private ListSection detectionSection = null;
	private ListSection notificationSection = null;
	private ListSection geofenceSection = null;
	private ListSection videoSection = null;
	private ListSection audioSection = null;
	private ListSection microphoneSection = null;
	private ListSection speakerSection = null;	
	
	/**
	 * Read when a row is clicked, not when it is built, so it can be set or replaced after the
	 * sections exist.
	 */
	private DeviceSettingsListener listener = null;
	
	/**
	 * Constructs a new instance of this class.
	 * @param c The context for this list adapter object.
	 */
	public DeviceSettingsSections(Context c)
	{
		super(c);
		// Starting with an empty map means every build method finds no keys and produces no
		// section until setSettings supplies real data.
		settings = new HashMap<String, Setting>();
	}
	
	/**
	 * Returns a ListSection containing properly formatted activity items.
	 * These items include motion detection enabled, motion detection sensitivity,
	 * noise detection enabled, and noise detection sensitivity	 
	 */
	private ListSection buildDetectionSection()
	{
		// The section is built at most once between rebuilds when it has rows. If none of the four
		// settings are present, the field stays null and this block runs again on the next call.
		if(detectionSection == null)
		{
			// list item to store each activity setting
			List<ListItem> detectionItems = new ArrayList<ListItem>();
			
			// set up motion detection enabled
			final MotionDetectionEnabledSetting motionDetectionSetting = (MotionDetectionEnabledSetting) settings.get("motionDetectionEnabled");
			// A missing key gives null from the map, so the row is left out rather than failing.
			if(motionDetectionSetting != null)
			{
				// The binding is given the setting object itself, and no toggle listener is
				// attached here, so changing this toggle does not notify DeviceSettingsListener.
				ToggleButtonBinding motionDetectionItem = new ToggleButtonBinding(motionDetectionSetting);
				motionDetectionItem.setLabel(context.getString(
					StringResources.devicesettings_motion_detection_enabled_row
				));
				// The event label is a fixed English string, separate from the displayed label,
				// which comes from string resources.
				motionDetectionItem.setEventLabel("Motion Detection");
				detectionItems.add(motionDetectionItem);
			}
			
			// set up motion detection sensitivity
			final IntSetting motionDetectionLevel = (MotionDetectionSensitivitySetting) settings.get("motionDetectionSensitivity");
			if(motionDetectionLevel != null)
			{				
				TwoLineListItem motionSensitivityItem = new TwoLineListItem();
				motionSensitivityItem.setTitle(context.getString(
					StringResources.devicesettings_motion_detection_sensitivity_row
				));
				// The detail is the setting's own format string applied to its current value. For
				// example, a format of "%d" and a value of 3 gives the detail "3". It is computed
				// now and does not change until the section is rebuilt.
				motionSensitivityItem.setDetail(String.format(motionDetectionLevel.getFormat(),
						motionDetectionLevel.getValue()));
				motionSensitivityItem.setEventLabel("Motion Detection Sensitivity");
				// The click is passed to the listener, which opens any editor for the value; this
				// row does not change the setting itself.
				motionSensitivityItem.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem clickedItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						if(listener != null)
						{
							listener.onMotionSensitivityClicked();
						}
					}
				});
				detectionItems.add(motionSensitivityItem);
			}
			
			// set up noise detection enabled
			final NoiseDetectionEnabledSetting noiseDetectionEnabledSetting = (NoiseDetectionEnabledSetting) settings.get("noiseDetectionEnabled");
			if(noiseDetectionEnabledSetting != null)
			{
				ToggleButtonBinding noiseDetectionEnabledItem = new ToggleButtonBinding(noiseDetectionEnabledSetting);
				noiseDetectionEnabledItem.setLabel(context.getString(
					StringResources.devicesettings_noise_detection_enabled_row
				));
				noiseDetectionEnabledItem.setEventLabel("Noise Detection");
				// Unlike the motion toggle, this row reports changes. The listener receives the
				// bound setting object and ignores isChecked.
				noiseDetectionEnabledItem.setOnToggleListener(new SwitchListItem.OnToggleListener()
				{					
					@Override
					public void onToggled(SwitchListItem listItem, ToggleButton button, boolean isChecked)
					{
						if(listener != null)
						{
							listener.onNoiseDetectionChanged(noiseDetectionEnabledSetting);
						}
					}
				});
				detectionItems.add(noiseDetectionEnabledItem);
			}
			
			// set up noise detection threshold
			final IntSetting noiseDetectionSetting = (NoiseDetectionSensitivitySetting) settings.get("noiseDetectionSensitivity");
			if(noiseDetectionSetting != null)
			{
				TwoLineListItem noiseDetectionItem = new TwoLineListItem();
				noiseDetectionItem.setTitle(context.getString(
					StringResources.devicesettings_noise_detection_sensitivity_row
				));
				noiseDetectionItem.setDetail(String.format(noiseDetectionSetting.getFormat(),
						noiseDetectionSetting.getValue()));
				noiseDetectionItem.setEventLabel("Noise Detection Sensitivity");
				noiseDetectionItem.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem clickedItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						if(listener != null)
						{
							listener.onNoiseSensitivityClicked();
						}
					}
				});
				detectionItems.add(noiseDetectionItem);
			}
			
			// build a section for the list adapter if there is detection settings
			if(detectionItems.size() > 0)
			{
				detectionSection = new ListSection();
				detectionSection.setHeader(new SectionHeaderListItem(
					context.getString(StringResources.devicesettings_activity_section)
				));
				detectionSection.setItems(detectionItems);
			}
		}
		return detectionSection;
	}
	
	/**
	 * Returns a ListSection containing properly formatted audio items.
	 * These items include audio enabled.
	 */
	private ListSection buildAudioSection()
	{
		// Same caching rule as the other sections: built once while non-empty and cleared by
		// rebuild.
		if(audioSection == null)
		{
			// list item to store each audio setting
			List<ListItem> audioItems = new ArrayList<ListItem>();
			
			// set up audio enabled
			final AudioEnabledSetting audioEnabledSetting = (AudioEnabledSetting) settings.get("audioEnabled");
			// Without an "audioEnabled" entry the audio section stays empty and is not shown.
			if(audioEnabledSetting != null)
			{
				ToggleButtonBinding audioEnabledItem = new ToggleButtonBinding(audioEnabledSetting);
				audioEnabledItem.setLabel(context.getString(
					StringResources.devicesettings_audio_enabled_row
				));
				audioEnabledItem.setEventLabel("Audio Recording");
				// Toggling passes the bound setting to onAudioEnabledChanged so the listener can
				// act on the change.
				audioEnabledItem.setOnToggleListener(new SwitchListItem.OnToggleListener()
				{					
					@Override
					public void onToggled(SwitchListItem listItem, ToggleButton button, boolean isChecked)
					{
						if(listener != null)
						{
							listener.onAudioEnabledChanged(audioEnabledSetting);
						}
					}
				});
				audioItems.add(audioEnabledItem);
			}

			// build a section for the list adapter if there is audio settings
			if(audioItems.size() > 0)
			{
				audioSection = new ListSection();
				audioSection.setHeader(new SectionHeaderListItem(
					context.getString(StringResources.devicesettings_audio_section)
				));
				audioSection.setItems(audioItems);
			}
		}
		return audioSection;
	}
	
	/** 
	 * Displays the general section for the device.
	 */
	private ListSection buildGeneralSection()
	{		
		// The general group holds the display name row and the status light toggle; either may be
		// absent.
		if(generalSection == null)
		{
			List<ListItem> generalItems = new ArrayList<ListItem>();
	
			// set up the display name
			final DisplayNameSetting displayNameSetting = (DisplayNameSetting) settings.get("displayName");
			if(displayNameSetting != null)
			{
				// No detail text is set on this row, so only its title is shown. Clicks go to
				// onDisplayNameClicked.
				TwoLineListItem displayNameItem = new TwoLineListItem();
				displayNameItem.setTitle(context.getString(
					StringResources.devicesettings_device_details_row
				));
				displayNameItem.setEventLabel("Camera Details");
				displayNameItem.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem listItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						if(listener != null)
						{
							listener.onDisplayNameClicked();
						}
					}
				});
				generalItems.add(displayNameItem);		
			}
			
			// set up status light enabled
			final StatusLightEnabledSetting statusLightEnabledSetting = (StatusLightEnabledSetting) settings.get("statusLightEnabled");
			if(statusLightEnabledSetting != null)
			{
				// Bound directly to the setting with no toggle listener, so the change stays
				// inside the binding.
				ToggleButtonBinding statusLightEnabledItem = new ToggleButtonBinding(statusLightEnabledSetting);
				statusLightEnabledItem.setLabel(context.getString(
					StringResources.devicesettings_status_light_enabled_row
				));
				statusLightEnabledItem.setEventLabel("Status Light");
				generalItems.add(statusLightEnabledItem);
			}			
			
			if(generalItems.size() > 0)
			{
				generalSection = new ListSection();
				generalSection.setHeader(new SectionHeaderListItem(
					context.getString(StringResources.devicesettings_general_section)
				));
				generalSection.setItems(generalItems);
			}
		}
		return generalSection;
	}
	
	/**
	 * Returns a ListSection containing properly formatted geofence items.
	 * These items include the geofence group settings
	 */
	private ListSection buildGeofenceSection()
	{
		if(geofenceSection == null)
		{
			// list item to store each geofence setting
			List<ListItem> geofenceItems = new ArrayList<ListItem>();
			
			// set up geofence
			final GeofenceGroup geofenceSetting = (GeofenceGroup) settings.get("geofence.geofence");
			// This section looks up the key "geofence.geofence"; its detail text is whatever
			// summary the group builds from the context.
			if(geofenceSetting != null)
			{				
				TwoLineListItem geofenceItem = new TwoLineListItem();
				geofenceItem.setTitle(context.getString(
					StringResources.devicesettings_geofence_group_row
				));
				geofenceItem.setDetail(geofenceSetting.getSummary(context));
				geofenceItem.setEventLabel("Geofence");
				geofenceItem.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem clickedItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						if(listener != null)
						{
							listener.onGeofenceClicked();
						}
					}
				});
				geofenceItems.add(geofenceItem);
			}
			
			// build a section for the list adapter if there is geofence settings
			if(geofenceItems.size() > 0)
			{
				geofenceSection = new ListSection();
				geofenceSection.setHeader(new SectionHeaderListItem(
					context.getString(StringResources.devicesettings_geofence_section)
				));
				geofenceSection.setItems(geofenceItems);
			}
		}
		return geofenceSection;
	}
	
	/**
	 * Returns a ListSection containing properly formatted microphone items.
	 * These items include the mic sensitivity
	 */
	private ListSection buildMicrophoneSection()
	{
		// The microphone group contains at most the one slider row.
		if(microphoneSection == null)
		{
			// list item to store each microphone setting
			List<ListItem> microphoneItems = new ArrayList<ListItem>();
	
			// set up mic sensitivity
			final MicSensitivitySetting micSensitivitySetting = (MicSensitivitySetting) settings.get("micSensitivity");
			if(micSensitivitySetting != null)
			{
				// The slider binding is built from the setting and gets no label here, unlike the
				// toggle rows.
				IntSeekBarBinding micSensitivityItem = new IntSeekBarBinding(micSensitivitySetting);
				micSensitivityItem.setEventLabel("Microphone Sensitivity");
				microphoneItems.add(micSensitivityItem);
			}
			
			// build a section for the list adapter if there is microphone settings
			if(microphoneItems.size() > 0)
			{
				microphoneSection = new ListSection();
				microphoneSection.setHeader(new SectionHeaderListItem(
					context.getString(StringResources.devicesettings_microphone_section)
				));
				microphoneSection.setItems(microphoneItems);
			}
		}
		return microphoneSection;
	}
	
	/**
	 * Returns a ListSection containing properly formatted notification items.
	 * These items include the configuration event types, gap,
	 * and time schedule
	 */
	private ListSection buildNotificationSection()
	{
		// Every row in this section comes from one NotificationConfiguration group rather than
		// from separate map keys.
		if(notificationSection == null)
		{
			// list item to store each notification setting
			List<ListItem> notificationItems = new ArrayList<ListItem>();
			
			// get the notification configuration group
			final NotificationConfiguration notificationConfiguration = (NotificationConfiguration) settings.get("notificationConfiguration");
			if(notificationConfiguration == null)
			{
				// Returns before anything is cached, so the lookup is repeated on every call while
				// the group is absent. createSections then sees null and leaves the section out.
				return null;
			}
			
			// getAction supplies the enabled event types setting, and its summary becomes the row
			// detail.
			final EnabledEventTypesSetting enabledEventTypesSetting = notificationConfiguration.getAction();
			if(enabledEventTypesSetting != null)
			{
				TwoLineListItem enabledEventTypesItem = new TwoLineListItem();
				enabledEventTypesItem.setTitle(context.getString(
					StringResources.devicesettings_notification_configuration_enabled_event_types_row
				));
				enabledEventTypesItem.setDetail(enabledEventTypesSetting.getSummary(context));
				enabledEventTypesItem.setEventLabel("Notification Event Types");
				enabledEventTypesItem.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem clickedItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						if(listener != null)
						{
							listener.onEventTypesClicked();
						}
					}
				});
				notificationItems.add(enabledEventTypesItem);
			}
			
			final NotificationGapSetting notificationGapSetting = notificationConfiguration.getInterval();
			if(notificationGapSetting != null)
			{				
				TwoLineListItem notificationGapItem = new TwoLineListItem();
				notificationGapItem.setTitle(context.getString(
					StringResources.devicesettings_notification_configuration_gap_row
				));
				// The selected gap is mapped to a label resource by a static lookup on
				// NotificationGapSetting, and that label becomes the detail.
				notificationGapItem.setDetail(context.getString(NotificationGapSetting.getLabelResId(
					notificationGapSetting.getSelectedNotificationGap()	
				)));
				notificationGapItem.setEventLabel("Notification Gap");
				notificationGapItem.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem clickedItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						if(listener != null)
						{
							listener.onNotificationGapClicked();
						}
					}
				});
				notificationItems.add(notificationGapItem);
			}
			
			final BooleanSetting timeScheduleEnabledSetting = notificationConfiguration.getTimeScheduleEnabled();
			if(timeScheduleEnabledSetting != null)
			{
				TwoLineListItem timeScheduleEnabledItem = new TwoLineListItem();
				timeScheduleEnabledItem.setTitle(context.getString(
					StringResources.devicesettings_notification_configuration_time_schedule_enabled_group_row
				));
				// The detail shows one of two fixed strings, chosen by the current boolean value;
				// the schedule itself is edited through onTimeScheduleClicked.
				timeScheduleEnabledItem.setDetail(context.getString(
					(timeScheduleEnabledSetting.getValue() ?
						StringResources.devicesettings_notification_configuration_time_schedule_enabled_group_row_on :
							StringResources.devicesettings_notification_configuration_time_schedule_enabled_group_row_off)
				));
				timeScheduleEnabledItem.setEventLabel("Notification Schedule");
				timeScheduleEnabledItem.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem clickedItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						if(listener != null)
						{
							listener.onTimeScheduleClicked();
						}
					}
				});
				notificationItems.add(timeScheduleEnabledItem);
			}
			
			// build a section for the list adapter if there is notification settings
			if(notificationItems.size() > 0)
			{
				notificationSection = new ListSection();
				notificationSection.setHeader(new SectionHeaderListItem(
					context.getString(StringResources.devicesettings_notification_section)
				));
				notificationSection.setItems(notificationItems);
			}
		}
		return notificationSection;
	}
	
	/**
	 * Returns a ListSection containing properly formatted speaker items.
	 * These items include the speaker loudness
	 */
	private ListSection buildSpeakerSection()
	{
		// The speaker group mirrors the microphone group: one optional slider bound to
		// "speakerLoudness".
		if(speakerSection == null)
		{
			// list item to store each speaker setting
			List<ListItem> speakerItems = new ArrayList<ListItem>();
			
			// set up speaker loudness
			final SpeakerLoudnessSetting speakerLoudnessSetting = (SpeakerLoudnessSetting) settings.get("speakerLoudness");
			if(speakerLoudnessSetting != null)
			{
				IntSeekBarBinding speakerLoudnessItem = new IntSeekBarBinding(speakerLoudnessSetting);
				speakerLoudnessItem.setEventLabel("Speaker Loudness");
				speakerItems.add(speakerLoudnessItem);
			}
			
			// build a section for the list adapter if there is speaker settings
			if(speakerItems.size() > 0)
			{
				speakerSection = new ListSection();
				speakerSection.setHeader(new SectionHeaderListItem(
					context.getString(StringResources.devicesettings_speaker_section)
				));
				speakerSection.setItems(speakerItems);
			}
		}
		return speakerSection;
	}
	
	/**
	 * Returns a ListSection containing properly formatted video items.
	 * These items include the stream quality, night vision mode, flash led mode,
	 * flip image, mirror image, and the schedule
	 */
	private ListSection buildVideoSection()
	{
		// This group builds up to six rows, in this order: stream quality, night vision, flash
		// LED, flip, mirror, schedule.
		if(videoSection == null)
		{
			// list item to store each video setting
			List<ListItem> videoItems = new ArrayList<ListItem>();
	
			// set up stream quality
			final StreamQualitySetting streamQualitySetting = (StreamQualitySetting) settings.get("streamQuality");
			if(streamQualitySetting != null)
			{
				// get inappbilling object
				final BillingInterface billing = FrogCamApplication.getInstance().getBilling();
				
				// if there is in app billing, check to see which products they can access
				// and then use the billing service to automatically cap it
				StreamQuality q = streamQualitySetting.getApiQuality();
				// With billing present, the quality shown is what billing.limitQuality allows for
				// the device's quality. Without billing, the device's own quality is shown
				// unchanged.
				StreamQuality highestQuality = (billing != null) ? billing.limitQuality(q) : q;
				// The possibly capped API quality is converted back to a SensitivityLevel so that
				// its title resource can be looked up for the detail.
				final SensitivityLevel s = StreamQualitySetting.fromApiQuality(highestQuality);
				

				TwoLineListItem streamQualityItem = new TwoLineListItem();
				streamQualityItem.setTitle(context.getString(
					StringResources.devicesettings_stream_quality_row
				));
				streamQualityItem.setDetail(context.getString(StreamQualitySetting.getTitleResId(
					s
				)));
				streamQualityItem.setEventLabel("Video Quality");
				streamQualityItem.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem clickedItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						// The billing object captured at build time decides where a click goes. If
						// billing exists and there is no active subscription, the click goes to
						// onUpgradeVideoQualityClicked; otherwise, including when billing is null,
						// it goes to onVideoQualityClicked.
						if(listener != null && billing != null && !billing.hasActiveSubscription())
						{
							listener.onUpgradeVideoQualityClicked();
						} else if(listener != null)
						{
							listener.onVideoQualityClicked();
						}
					}
				});
				videoItems.add(streamQualityItem);
			}
			
			// set up night vision mode
			final NightVisionModeSetting nightVisionModeSetting = (NightVisionModeSetting) settings.get("nightVisionMode");
			if(nightVisionModeSetting != null)
			{
				TwoLineListItem nightVisionModeItem = new TwoLineListItem();
				nightVisionModeItem.setTitle(context.getString(
					StringResources.devicesettings_night_vision_mode_row
				));
				// The selected night vision mode is mapped to a label resource through a static
				// lookup.
				nightVisionModeItem.setDetail(context.getString(NightVisionModeSetting.getLabelResId(
					nightVisionModeSetting.getSelectedNightVisionMode()	
				)));
				nightVisionModeItem.setEventLabel("Night Vision Mode");
				nightVisionModeItem.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem clickedItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						if(listener != null)
						{
							listener.onNightVisionModeClicked();
						}		
					}				
				});
				videoItems.add(nightVisionModeItem);
			}	
			
			// set up flash led mode
			final FlashLedModeSetting flashLedModeSetting = (FlashLedModeSetting) settings.get("flashLedMode");
			if(flashLedModeSetting != null)
			{
				TwoLineListItem flashLedModeItem = new TwoLineListItem();
				flashLedModeItem.setTitle(context.getString(
					StringResources.devicesettings_flash_led_mode_row
				));
				// The flash LED detail is chosen from the selected mode in the same way as night
				// vision.
				flashLedModeItem.setDetail(context.getString(FlashLedModeSetting.getLabelResId(
					flashLedModeSetting.getSelectedFlashLedMode()	
				)));
				flashLedModeItem.setEventLabel("Flash LED Mode");
				flashLedModeItem.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem clickedItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						if(listener != null)
						{
							listener.onFlashLedModeClicked();
						}
					}				
				});
				videoItems.add(flashLedModeItem);
			}
			
			// set up flip image enabled
			final FlipImageEnabledSetting flipImageEnabledSetting = (FlipImageEnabledSetting) settings.get("flipImageEnabled");
			if(flipImageEnabledSetting != null)
			{
				// The flip and mirror toggles are bound to their settings with no listener
				// attached.
				ToggleButtonBinding flipImageEnabledItem = new ToggleButtonBinding(flipImageEnabledSetting);
				flipImageEnabledItem.setLabel(context.getString(
					StringResources.devicesettings_flip_image_enabled_row
				));
				flipImageEnabledItem.setEventLabel("Flip Image");
				videoItems.add(flipImageEnabledItem);
			}
			
			// set up mirror image enabled
			final MirrorImageEnabledSetting mirrorImageEnabledSetting = (MirrorImageEnabledSetting) settings.get("mirrorImageEnabled");
			if(mirrorImageEnabledSetting != null)
			{
				ToggleButtonBinding mirrorImageEnabledItem = new ToggleButtonBinding(mirrorImageEnabledSetting);
				mirrorImageEnabledItem.setLabel(context.getString(
					StringResources.devicesettings_mirror_image_enabled_row
				));
				mirrorImageEnabledItem.setEventLabel("Mirror Image");
				videoItems.add(mirrorImageEnabledItem);
			}
			
			// create a group for schedule enabled
			final ScheduleEnabledSetting scheduleEnabledSetting = (ScheduleEnabledSetting) settings.get("scheduleEnabled");
			if(scheduleEnabledSetting != null)
			{
				TwoLineListItem schedule = new TwoLineListItem();
				schedule.setTitle(context.getString(
					StringResources.devicesettings_schedule_enabled_group_row
				));
				// Only the on/off state of the schedule is shown; its details are reached through
				// onScheduleClicked.
				schedule.setDetail(context.getString(
					(scheduleEnabledSetting.getValue() ? 
						StringResources.devicesettings_schedule_enabled_group_row_on : 
							StringResources.devicesettings_schedule_enabled_group_row_off)
				));
				schedule.setEventLabel("Video Schedule");
				schedule.setOnItemClickListener(new ListItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(ListItem clickedItem,
							AdapterView<?> adapterView, View view, int position,
							long id)
					{
						if(listener != null)
						{
							listener.onScheduleClicked();
						}	
					}				
				});
				videoItems.add(schedule);
			}
			
			// build a section for the list adapter if there is video settings
			if(videoItems.size() > 0)
			{
				videoSection = new ListSection();
				videoSection.setHeader(new SectionHeaderListItem(
					context.getString(StringResources.devicesettings_video_section)
				));
				videoSection.setItems(videoItems);
			}
		}
		return videoSection;
	}

	@Override
	public LinkedHashSet<Integer> getLayoutIds()
	{
		// Adds the layout ids of the header, plain, switch and slider row types to the superclass
		// set. LinkedHashSet keeps insertion order and ignores ids that are already present.
		BaseListAdapter.AdapterContext c = getAdapterContext();
		LinkedHashSet<Integer> list = super.getLayoutIds();
		list.add(SectionHeaderListItem.getLayoutId(c));
		list.add(ListItem.getLayoutId(c));
		list.add(SwitchListItem.getLayoutId(c));
		list.add(SliderListItem.getLayoutId(c));
		return list;
	}

	@Override
	public void rebuild()
	{
		// Clearing all eight cached sections makes the next build call read the settings map again
		// and recreate rows and detail text.
		generalSection = null;
		detectionSection = null;
		notificationSection = null;
		geofenceSection = null;
		videoSection = null;
		audioSection = null;
		microphoneSection = null;
		speakerSection = null;
		super.rebuild();
	}
	
	@Override
	public void refresh()
	{
		// sections is inherited. It is created lazily on the first refresh, and later refreshes
		// reuse the existing list until something resets it.
		if(sections == null)
		{
			sections = createSections();
		}
		super.refresh();
	}
	
	public void setCapabilities(Device capabilities)
	{
		// Needs to be called before createSections runs while the session has a last device,
		// because that path calls a method on this value.
		this.capabilities = capabilities;
	}
	
	public void setSettings(Map<String, Setting> settings)
	{
		// Replaces the map. Sections already cached keep rows built from the old map until rebuild
		// clears them. A null map makes createSections return an empty list.
		this.settings = settings;
	}

	@Override
	protected List<ListSection> createSections()
	{
		// The last device comes from the session singleton. When it is null, canUseGeofence stays
		// false.
		UserSession userSession = UserSession.getInstance();
		Device device = userSession.getLastDevice();
		boolean canUseGeofence = false;
		if(device != null)
		{
			// True when capabilities describes the same device as the session's last device.
			canUseGeofence = capabilities.isSameDevice(device);
		}
		
		// setup new sections
		List<ListSection> sections = new ArrayList<ListSection>();
		// A null map yields an empty list, so the adapter shows no sections.
		if(settings == null)
		{
			return sections;
		}
		
		// general settings
		if(buildGeneralSection() != null)
		{
			sections.add(buildGeneralSection());
		}
		
		// activity settings
		if(buildDetectionSection() != null)
		{
			sections.add(buildDetectionSection());
		}
		
		// notification settings
		if(buildNotificationSection() != null)
		{
			sections.add(buildNotificationSection());
		}
				
		// geofence settings
		if(!canUseGeofence && buildGeofenceSection() != null)
		{
			sections.add(buildGeofenceSection());
		}	
		
		// video settings
		if(buildVideoSection() != null)
		{
			sections.add(buildVideoSection());
		}
		
		// audio settings
		if(buildAudioSection() != null)
		{
			sections.add(buildAudioSection());
		}
		
		// microphone settings
		if(buildMicrophoneSection() != null)
		{
			sections.add(buildMicrophoneSection());
		}
		
		// speaker settings
		if(buildSpeakerSection() != null)
		{
			sections.add(buildSpeakerSection());
		}
		
		return sections;
	}

	public void setListener(DeviceSettingsListener listener)
	{
		// Row handlers read this field at click time, so a listener set after building still
		// receives the events.
		this.listener  = listener;
	}
}
