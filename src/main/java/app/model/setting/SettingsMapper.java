/*
 * Converts between a Device with its DeviceConfiguration and a map of editable Setting objects,
 * and reports whether any of them was edited. toSettingsMap builds the map from a serialized copy
 * of the device, the UI edits the settings, hasChanges checks their flags, and applyToSettings
 * writes the values back into a device. toSettingsMap keys entries by string literals, while
 * applyToSettings re-keys each setting by getKey and looks it up by the same literals, so every
 * subclass's getKey must return the literal used here or its value is skipped.
 */
package app.model.setting;

import device.settings.flag.AudioEnabledSetting;
import device.settings.flag.FlipImageEnabledSetting;
import device.settings.flag.MirrorImageEnabledSetting;
import device.settings.flag.MotionDetectionEnabledSetting;
import device.settings.flag.NoiseDetectionEnabledSetting;
import device.settings.flag.ScheduleEnabledSetting;
import device.settings.flag.StatusLightEnabledSetting;
import device.settings.group.TimeSchedules;
import app.settings.levels.ImageBrightnessSetting;
import app.settings.levels.ImageContrastSetting;
import app.settings.levels.ImageSaturationSetting;
import app.settings.levels.ImageSharpnessSetting;
import app.settings.levels.MicSensitivitySetting;
import app.settings.levels.MotionDetectionSensitivitySetting;
import app.settings.levels.NoiseDetectionSensitivitySetting;
import app.settings.levels.SpeakerLoudnessSetting;
import app.camera.settings.CameraStateSetting;
import app.camera.settings.FlashLedModeSetting;
import app.camera.settings.ImageExposureSetting;
import app.camera.settings.NightVisionModeSetting;
import app.camera.settings.StreamQualitySetting;
import app.settings.text.DisplayNameSetting;

import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.api.data.device.configuration.DeviceConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

public class SettingsMapper {

    /**
     * Returns true at the first changed setting; a null or empty map gives false. An
     * AbstractBooleanSetting subclass that is enabled counts even if never edited.
     */
    public boolean hasChanges(Map<String, Setting> settingsMap) {

        if (settingsMap == null) return false;

        for(Setting setting : settingsMap.values()) {

            if (setting.isChanged()) return true;
        }

        return false;
    }


    /**
     * Sets the same flag on every setting; a null map is ignored. Overrides of isChanged may still
     * report true after a reset to false.
     */
    public void setAllChanged(Map<String, Setting> settingsMap, boolean changed) {

        if (settingsMap == null) return;

        for(Setting setting : settingsMap.values()) {

            setting.setChanged(changed);
        }
    }


    /**
     * Builds a new map on each call. A flag, level or mode setting is added only when its source
     * value is non-null, so absent fields give absent keys rather than defaults. Because the
     * device is cloned through serialization first, the settings share no objects with the
     * caller's device; this needs a non-null, Serializable device.
     */
    public Map<String, Setting> toSettingsMap(Device device) {

        Map<String, Setting> settingsMap = new HashMap<>();

        // Work on a deep copy of the device
        device = SerializationUtils.clone(device);

        DeviceConfiguration config = device.getConfiguration();

        // Without a configuration only displayName and timeSchedules are produced.
        if (config != null) {

            if (config.getAudioEnabled() != null) settingsMap.put("audioEnabled", new AudioEnabledSetting(config.getAudioEnabled()));

            if (config.getFlipImageEnabled() != null) settingsMap.put("flipImageEnabled", new FlipImageEnabledSetting(config.getFlipImageEnabled()));

            if (config.getMirrorImageEnabled() != null) settingsMap.put("mirrorImageEnabled", new MirrorImageEnabledSetting(config.getMirrorImageEnabled()));

            if (config.getMotionDetectionEnabled() != null) settingsMap.put("motionDetectionEnabled", new MotionDetectionEnabledSetting(config.getMotionDetectionEnabled()));

            if (config.getNoiseDetectionEnabled() != null) settingsMap.put("noiseDetectionEnabled", new NoiseDetectionEnabledSetting(config.getNoiseDetectionEnabled()));

            // Read from the device, not the configuration, yet only added when a configuration
            // exists; applyToSettings also writes it back to the device.
            if (device.getScheduleEnabled() != null) settingsMap.put("scheduleEnabled", new ScheduleEnabledSetting(device.getScheduleEnabled()));

            if (config.getStatusLightEnabled() != null) settingsMap.put("statusLightEnabled", new StatusLightEnabledSetting(config.getStatusLightEnabled()));
        }

        if (device.getDisplayName() != null) settingsMap.put("displayName", new DisplayNameSetting(device.getDisplayName()));

        if (config != null) {

            if (config.getImageBrightness() != null) settingsMap.put("imageBrightness", new ImageBrightnessSetting(config.getImageBrightness()));

            if (config.getImageContrast() != null) settingsMap.put("imageContrast", new ImageContrastSetting(config.getImageContrast()));

            if (config.getImageSaturation() != null) settingsMap.put("imageSaturation", new ImageSaturationSetting(config.getImageSaturation()));

            if (config.getImageSharpness() != null) settingsMap.put("imageSharpness", new ImageSharpnessSetting(config.getImageSharpness()));

            if (config.getMicSensitivity() != null) settingsMap.put("micSensitivity", new MicSensitivitySetting(config.getMicSensitivity()));

            if (config.getMotionDetectionSensitivity() != null) settingsMap.put("motionDetectionSensitivity", new MotionDetectionSensitivitySetting(config.getMotionDetectionSensitivity()));

            if (config.getNoiseDetectionSensitivity() != null) settingsMap.put("noiseDetectionSensitivity", new NoiseDetectionSensitivitySetting(config.getNoiseDetectionSensitivity()));

            if (config.getSpeakerLoudness() != null) settingsMap.put("speakerLoudness", new SpeakerLoudnessSetting(config.getSpeakerLoudness()));
        }

        if (config != null) {
            if (config.getCameraState() != null) settingsMap.put("cameraState", new CameraStateSetting(config.getCameraState()));

            if (config.getFlashLedMode() != null) settingsMap.put("flashLedMode", new FlashLedModeSetting(config.getFlashLedMode()));

            if (config.getImageExposure() != null) settingsMap.put("imageExposure", new ImageExposureSetting(config.getImageExposure()));

            if (config.getNightVisionMode() != null) settingsMap.put("nightVisionMode", new NightVisionModeSetting(config.getNightVisionMode()));

            if (config.getStreamQuality() != null) settingsMap.put("streamQuality", new StreamQualitySetting(config.getStreamQuality()));
        }

        // Always inserted, so the returned map is never empty and applying it later always writes
        // schedules; a device without schedules gets an empty TimeSchedules.
        settingsMap.put("timeSchedules", device.getTimeSchedules() != null ? new TimeSchedules(device.getTimeSchedules()) : new TimeSchedules());

        return settingsMap;
    }


    /**
     * Writes every setting in the map into the device whether or not it is flagged changed, and
     * keys missing from the map leave their device fields untouched. The map must be non-null, and
     * an empty map leaves the device as it is.
     */
    public void applyToSettings(Map<String, Setting> settingsMap, Device device) {

        if (settingsMap.size() > 0) {

            Map<String, Setting> settingsClone = new HashMap<>();

            // Each setting is cloned by serialization, so the device gets values detached from the
            // settings the UI keeps editing. Keys come from getKey, and if two settings share a
            // key the later one in iteration order wins.
            for(Setting setting : settingsMap.values()) settingsClone.put(setting.getKey(), SerializationUtils.clone(setting));

            // timeSchedules and displayName belong to the device itself, so they are handled
            // before the configuration is touched.
            TimeSchedules timeSchedules = (TimeSchedules) settingsClone.remove("timeSchedules");
            if (timeSchedules != null) device.setTimeSchedules(timeSchedules.toData());

            DisplayNameSetting displayName = (DisplayNameSetting) settingsClone.remove("displayName");
            if (displayName != null) device.setDisplayName(displayName.getValue());

            DeviceConfiguration config = device.getConfiguration();

            // Created whenever the map is non-empty. For example, a map holding only displayName
            // still leaves a device that had no configuration with an empty DeviceConfiguration.
            if (config == null) {
                config = new DeviceConfiguration();
                device.setConfiguration(config);
            }

            // Each lookup below casts and then writes only when the entry is present; a setting
            // stored under one of these keys that is not of the cast class throws
            // ClassCastException.
            AudioEnabledSetting audioEnabled = (AudioEnabledSetting) settingsClone.get("audioEnabled");
            if (audioEnabled != null) config.setAudioEnabled(audioEnabled.getValue());

            FlipImageEnabledSetting flipImageEnabled = (FlipImageEnabledSetting) settingsClone.get("flipImageEnabled");
            if (flipImageEnabled != null) config.setFlipImageEnabled(flipImageEnabled.getValue());

            MirrorImageEnabledSetting mirrorImageEnabled = (MirrorImageEnabledSetting) settingsClone.get("mirrorImageEnabled");
            if (mirrorImageEnabled != null) config.setMirrorImageEnabled(mirrorImageEnabled.getValue());

            MotionDetectionEnabledSetting motionDetectEnabled = (MotionDetectionEnabledSetting) settingsClone.get("motionDetectionEnabled");
            if (motionDetectEnabled != null) config.setMotionDetectionEnabled(motionDetectEnabled.getValue());

            NoiseDetectionEnabledSetting noiseDetectEnabled = (NoiseDetectionEnabledSetting) settingsClone.get("noiseDetectionEnabled");
            if (noiseDetectEnabled != null) config.setNoiseDetectionEnabled(noiseDetectEnabled.getValue());

            ScheduleEnabledSetting scheduleEnabled = (ScheduleEnabledSetting) settingsClone.get("scheduleEnabled");
            if (scheduleEnabled != null) device.setScheduleEnabled(scheduleEnabled.getValue());

            StatusLightEnabledSetting statusLightEnabled = (StatusLightEnabledSetting) settingsClone.get("statusLightEnabled");
            if (statusLightEnabled != null) config.setStatusLightEnabled(statusLightEnabled.getValue());

            ImageBrightnessSetting imageBrightness = (ImageBrightnessSetting) settingsClone.get("imageBrightness");
            if (imageBrightness != null) config.setImageBrightness(imageBrightness.getValue());

            ImageContrastSetting imageContrast = (ImageContrastSetting) settingsClone.get("imageContrast");
            if (imageContrast != null) config.setImageContrast(imageContrast.getValue());

            ImageSaturationSetting imageSaturation = (ImageSaturationSetting) settingsClone.get("imageSaturation");
            if (imageSaturation != null) config.setImageSaturation(imageSaturation.getValue());

            ImageSharpnessSetting imageSharpness = (ImageSharpnessSetting) settingsClone.get("imageSharpness");
            if (imageSharpness != null) config.setImageSharpness(imageSharpness.getValue());

            MicSensitivitySetting micSensitivity = (MicSensitivitySetting) settingsClone.get("micSensitivity");
            if (micSensitivity != null) config.setMicSensitivity(micSensitivity.getValue());

            MotionDetectionSensitivitySetting motionDetectSensitivity = (MotionDetectionSensitivitySetting) settingsClone.get("motionDetectionSensitivity");
            if (motionDetectSensitivity != null) config.setMotionDetectionSensitivity(motionDetectSensitivity.getValue());

            NoiseDetectionSensitivitySetting noiseDetectSensitivity = (NoiseDetectionSensitivitySetting) settingsClone.get("noiseDetectionSensitivity");
            if (noiseDetectSensitivity != null) config.setNoiseDetectionSensitivity(noiseDetectSensitivity.getValue());

            SpeakerLoudnessSetting speakerLoudness = (SpeakerLoudnessSetting) settingsClone.get("speakerLoudness");
            if (speakerLoudness != null) config.setSpeakerLoudness(speakerLoudness.getValue());


            // Mode settings are written through their getApi accessors rather than getValue, so
            // the configuration receives the value each setting class produces there.
            CameraStateSetting cameraState = (CameraStateSetting) settingsClone.get("cameraState");
            if (cameraState != null) config.setCameraState(cameraState.getApiCameraState());

            FlashLedModeSetting flashLedMode = (FlashLedModeSetting) settingsClone.get("flashLedMode");
            if (flashLedMode != null) config.setFlashLedMode(flashLedMode.getApiFlashLedMode());

            ImageExposureSetting imageExposure = (ImageExposureSetting) settingsClone.get("imageExposure");
            if (imageExposure != null) config.setImageExposure(imageExposure.getApiImageExposure());

            NightVisionModeSetting nightVisionMode = (NightVisionModeSetting) settingsClone.get("nightVisionMode");
            if (nightVisionMode != null) config.setNightVisionMode(nightVisionMode.getApiNightVisionMode());

            StreamQualitySetting streamQuality = (StreamQualitySetting) settingsClone.get("streamQuality");
            if (streamQuality != null) config.setStreamQuality(streamQuality.getApiQuality());
        }
    }
}
