/*
 * Option screen for the flash LED mode setting, supplying its title and description from string
 * resources, a screen name and the option row labels.
 */
package settings.option.camera;

import app.drawable.StringResources;
import settings.option.OptionItemFragment;
import app.camera.settings.FlashLedModeSetting;
import app.camera.settings.FlashMode;

public class FlashLedModeFragment extends OptionItemFragment {

  @Override
  protected String getDescription() {
    return getString(StringResources.devicesettings_flash_led_mode_description);
  }

  @Override
  protected String getTitle() {
    return getString(StringResources.devicesettings_flash_led_mode_title);
  }

  @Override
  public String formatOption(int i) {
    // The options are read as FlashMode values, so each row is labeled "Flash Mode " followed by
    // that mode's own label.
    FlashLedModeSetting setting = (FlashLedModeSetting) item;
    return String.format("Flash Mode %s", ((FlashMode)setting.getOptions()[i]).getLabel());
  }

  @Override
  public String getScreenName() {
    return "Cam Settings - Flash LED Mode";
  }
}
