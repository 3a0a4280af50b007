/*
 * Option screen for the night vision mode setting, with its title and description taken from
 * string resources and row labels built from each option.
 */
package settings.option.camera;

import app.drawable.StringResources;
import settings.option.OptionItemFragment;
import app.camera.settings.NightVisionModeSetting;
import app.camera.settings.RecordMode;

public class NightVisionModeFragment extends OptionItemFragment {

  @Override
  protected String getDescription() {
    return getString(StringResources.devicesettings_night_vision_mode_description);
  }

  @Override
  protected String getTitle() {
    return getString(StringResources.devicesettings_night_vision_mode_title);
  }

  @Override
  public String formatOption(int i) {
    NightVisionModeSetting setting = (NightVisionModeSetting) item;
    // Each option is read as a RecordMode and its label appended after "Night Vision Mode "; any
    // other element type throws ClassCastException.
    return String.format("Night Vision Mode %s", ((RecordMode)setting.getOptions()[i]).getLabel());
  }
}
