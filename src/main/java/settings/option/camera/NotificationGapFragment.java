/*
 * Option screen for the notification gap setting. Each RetentionPeriod option is labeled in whole
 * hours, in minutes, or as always.
 */
package settings.option.camera;

import app.drawable.StringResources;
import settings.option.OptionItemFragment;
import app.camera.settings.NotificationGapSetting;
import app.camera.settings.RetentionPeriod;

public class NotificationGapFragment extends OptionItemFragment {
  @Override
  protected String getDescription() {
    return getString(StringResources.devicesettings_notification_configuration_gap_description);
  }

  @Override
  protected String getTitle() {
    return getString(StringResources.devicesettings_notification_configuration_gap_title);
  }

  @Override
  public String formatOption(int i) {
    NotificationGapSetting setting = (NotificationGapSetting) item;
    RetentionPeriod period = (RetentionPeriod)setting.getOptions()[i];
    int minutes = NotificationGapSetting.toMinutes(period);
    // Integer division drops any leftover minutes. For example, 90 minutes gives 1 hour and shows
    // "Gap 1 hours", while 45 minutes gives 0 hours and falls through to the minutes branch.
    int hours = minutes / 60;
    if (hours > 0) {
      return String.format("Gap %d hours", hours);
    } else if (minutes > 0) {
      return String.format("Gap %d minutes", minutes);
    } else {
      // Reached for zero minutes, and for any negative value as well.
      return "Gap Always";
    }
  }

  @Override
  public String getScreenName() {
    return "Cam Settings - Notification Gap";
  }
}
