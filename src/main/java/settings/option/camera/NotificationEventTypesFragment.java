/*
 * Check-box screen for the enabled notification event types setting. Because it builds on
 * SingleChoiceFragment, the setting it receives must be an EnumArraySetting.
 */
package settings.option.camera;

import app.drawable.StringResources;
import settings.option.SingleChoiceFragment;
import app.camera.motion.DetectionType;
import app.camera.motion.EnabledEventTypesSetting;

public class NotificationEventTypesFragment extends SingleChoiceFragment {

  @Override
  protected String getDescription() {
    return getString(StringResources.devicesettings_notification_configuration_enabled_event_types_description);
  }

  @Override
  protected String getTitle() {
    return getString(StringResources.devicesettings_notification_configuration_enabled_event_types_title);
  }

  @Override
  public String formatOption(int i) {
    // This setting must therefore also pass the EnumArraySetting cast in the parent; its options
    // are read as DetectionType values, whose labels follow "Notification Mode ".
    EnabledEventTypesSetting setting = (EnabledEventTypesSetting) item;
    return String.format("Notification Mode %s", ((DetectionType)setting.getOptions()[i]).getLabel());
  }

  @Override
  public String getScreenName() {
    return "Cam Settings - Notification Event Types";
  }
}
